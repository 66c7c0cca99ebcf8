/*
 * Covers the delivery address and photo prescription screens: the default address the photo screen
 * takes, the address chooser with its add and edit form, and submitting photo prescriptions. The
 * test plays the gallery and the camera itself. Gallery answers a picked image's URI with a file
 * path, and takePhoto writes a JPEG where the capture request points before answering OK. Results
 * are checked in the stub server's state (addresses, orders, uploaded files), in toasts, and in
 * the bitmaps the screen shows, whose sizes reveal how each picture was scaled and turned. The
 * tests call settle or await after a pick, before reading anything that pick produced.
 */
package com.sellalor.kmzyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sellalor.kmzyf.activity.AddressChooseActivity;
import com.sellalor.kmzyf.activity.MainActivity;
import com.sellalor.kmzyf.activity.NewAddressActivity;
import com.sellalor.kmzyf.activity.PrescriptionPhotoActivity;
import com.sellalor.kmzyf.activity.SeePhotoExampleActivity;
import com.sellalor.kmzyf.common.ZYFConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import stubs.Stubs;

@RunWith(RobolectricTestRunner.class)
public class AddressAndPhotoTest extends AppTestSupport {

	/** The gallery's part: a picked image's content URI whose DATA column is the file. */
	public static class Gallery extends ContentProvider {
		/**
		 * The field is static because Robolectric creates the provider instance, not the test. The
		 * test sets the path before the pick.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// URI, projection and selection are ignored: every query gets one row with only the
			// DATA column, holding path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a JPEG.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void photoScreenTakesTheFirstServerAddressAndKeepsIt() {
		MainActivity main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		click(main, R.id.tvMainPrescriptionPhoto);
		PrescriptionPhotoActivity photo = next(main, PrescriptionPhotoActivity.class);
		// The photo screen fills its address field from the first address the server lists for the
		// demo user.
		String address = text(photo, R.id.etInputAddress);
		assertTrue(address, address.contains("张医生") && address.contains("天河路100号"));
		photo.finish();
		// kept: the next photo screen shows it without asking the server
		Stubs.stopServer();
		// With the server stopped, the same text can only come from what the first visit stored.
		click(main, R.id.tvMainPrescriptionPhoto);
		assertEquals(address, text(next(main, PrescriptionPhotoActivity.class), R.id.etInputAddress));
	}

	@Test
	public void seeExampleLinkOpensTheExample() {
		PrescriptionPhotoActivity photo = openPhoto();
		click(photo, R.id.txt_see_photo_example);
		next(photo, SeePhotoExampleActivity.class);
	}

	@Test
	public void addedAddressIsListedChosenAndReturned() {
		PrescriptionPhotoActivity photo = openPhoto();
		click(photo, R.id.etInputAddress);
		AddressChooseActivity chooser = next(photo, AddressChooseActivity.class);
		ListView list = (ListView) chooser.findViewById(R.id.lvAddressChoose);
		// The demo user starts with one address.
		assertEquals(1, list.getAdapter().getCount());

		// On the chooser, the title bar's confirm button opens the form for a new address.
		click(chooser, R.id.btnTitlebar_confirm);
		NewAddressActivity add = next(chooser, NewAddressActivity.class);
		// The form for a new address opens with province, city and district already set.
		assertSpinners(add, "广东省", "广州市", "天河区");
		// Required fields are checked in order (receiver, phone, detailed address), each with its
		// own toast.
		click(add, R.id.btnSure);
		assertEquals("请输入收货人", lastToast());
		type(add, R.id.etAddressReceivePerson, "王药师");
		click(add, R.id.btnSure);
		assertEquals("请输入联系电话", lastToast());
		type(add, R.id.etAddressTelephone, "13700000002");
		click(add, R.id.btnSure);
		assertEquals("请输入详细地址", lastToast());
		type(add, R.id.etAddressReceiveAddress, "科技园8号");
		// City and district are picked in that order. select settles after each pick and asserts
		// that the choice took.
		select(add, R.id.spAddressCity, "深圳市");
		select(add, R.id.spAddressCity2, "南山区");
		click(add, R.id.btnSure);
		assertEquals("添加地址成功", lastToast());
		assertTrue(add.isFinishing());
		// The new address is added after the existing one, at index 1. Its region fields hold the
		// ids behind the picked names.
		JsonObject added = Stubs.state().getAsJsonArray("addresses").get(1).getAsJsonObject();
		assertEquals("王药师/2822/2827/2829/科技园8号", added.get("name").getAsString() + "/" + added.get("provinces_id").getAsString()
				+ "/" + added.get("city_id").getAsString() + "/" + added.get("zone_id").getAsString() + "/" + added.get("detailed_addr").getAsString());

		// the broadcast reloads the list; the first row stays selected, a tap moves the selection
		assertEquals(2, list.getAdapter().getCount());
		// The list has rows to read only after layout, so layout is repeated after each change.
		layout(list);
		// Row 0 starts selected, so the two backgrounds must differ.
		int selected = rowColor(list, 0), other = rowColor(list, 1);
		assertTrue(selected != other);
		shadowOf(list).performItemClick(1);
		layout(list);
		// After the tap on row 1 the colours swap: row 0 now has the plain background and row 1
		// the selected one.
		assertEquals(other, rowColor(list, 0));
		assertEquals(selected, rowColor(list, 1));
		click(chooser, R.id.btn_submit_prescription);
		// OK returns the chosen address's id in CHOOSE_ADDRESS_ID. returnResult then hands it to
		// the photo screen, which shows that address.
		assertEquals(added.get("id").getAsString(), shadowOf(chooser).getResultIntent().getStringExtra(AddressChooseActivity.CHOOSE_ADDRESS_ID));
		returnResult(photo, chooser);
		String address = text(photo, R.id.etInputAddress);
		assertTrue(address, address.contains("王药师") && address.contains("科技园8号"));

		// with no address to list, OK asks for one
		Stubs.stopServer();
		// With the server stopped, the chooser has no rows.
		click(photo, R.id.etInputAddress);
		AddressChooseActivity empty = next(photo, AddressChooseActivity.class);
		click(empty, R.id.btn_submit_prescription);
		assertEquals("请选择一个收货地址", lastToast());
	}

	@Test
	public void modifiedAddressKeepsItsIdAndReopensWithItsRegions() {
		PrescriptionPhotoActivity photo = openPhoto();
		click(photo, R.id.etInputAddress);
		AddressChooseActivity chooser = next(photo, AddressChooseActivity.class);
		ListView list = (ListView) chooser.findViewById(R.id.lvAddressChoose);
		layout(list);
		// The modify button sits inside each row, so the list is laid out before row 0 can be
		// reached.
		click(list.getChildAt(0).findViewById(R.id.btn_item_modify_address));
		NewAddressActivity modify = next(chooser, NewAddressActivity.class);
		// The form opens with the row's receiver, phone, detailed address and postcode, joined
		// here into one string.
		assertEquals("张医生|13800138000|天河路100号|510000", text(modify, R.id.etAddressReceivePerson) + "|"
				+ text(modify, R.id.etAddressTelephone) + "|" + text(modify, R.id.etAddressReceiveAddress) + "|"
				+ text(modify, R.id.etAddressPostcode));
		assertSpinners(modify, "广东省", "广州市", "天河区");
		select(modify, R.id.spAddressCity2, "越秀区");
		type(modify, R.id.etAddressReceiveAddress, "越秀路1号");
		click(modify, R.id.btnSure);
		assertEquals("修改地址成功", lastToast());
		JsonArray addresses = Stubs.state().getAsJsonArray("addresses");
		// Modifying replaces the record in place: there is still one address, with the same id "1"
		// and the new zone and detail.
		assertEquals(1, addresses.size());
		JsonObject changed = addresses.get(0).getAsJsonObject();
		assertEquals("1/越秀区/越秀路1号", changed.get("id").getAsString() + "/" + changed.get("zone").getAsString() + "/"
				+ changed.get("detailed_addr").getAsString());

		// Laid out again so that row 0 reflects the reloaded list before it is opened a second
		// time.
		layout(list);
		click(list.getChildAt(0).findViewById(R.id.btn_item_modify_address));
		// The form reopens with the changed district, so the region spinners follow the stored
		// record.
		assertSpinners(next(chooser, NewAddressActivity.class), "广东省", "广州市", "越秀区");
	}

	@Test
	public void photoPrescriptionFromAlbumAndCameraIsSubmitted() throws Exception {
		PrescriptionPhotoActivity photo = openPhoto();
		// Only the first item is used; its two slots take the first and second photos.
		View item = items(photo).getChildAt(0);
		// A 1200x900 JPEG under DCIM stands for the image picked from the gallery.
		File album = new File(Environment.getExternalStorageDirectory(), "DCIM/rx.jpg");
		jpeg(album, 1200, 900, ExifInterface.ORIENTATION_NORMAL);
		Gallery.path = album.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		click(item.findViewById(R.id.ivAddPrePhoto1));
		Intent pick = choose(photo, "从相册选择");
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		settle();
		// The 1200x900 picture is shown as 300x225, a quarter of each side.
		assertSize(300, 225, item, R.id.ivAddPrePhoto1);
		// the second photo is offered at once; this one comes from the camera, turned by its EXIF rotation
		takePhoto(photo, "拍摄第二张", 600, 400, ExifInterface.ORIENTATION_ROTATE_90);
		// A 600x400 shot tagged rotate-90 is shown as 200x300: it is turned to 400x600, then each
		// side is halved.
		assertSize(200, 300, item, R.id.ivAddPrePhoto2);
		click(item.findViewById(R.id.cbNeedinvoice));
		((EditText) item.findViewById(R.id.etInvoiceText)).setText("天河中医门诊");
		click(item.findViewById(R.id.cbPhotoNeedecoction));
		((EditText) item.findViewById(R.id.etPhotoNeedecoctionNum)).setText("3");

		click(photo, R.id.btnPhotoCommit);
		assertEquals("处方已提交", lastToast());
		assertTrue(photo.isFinishing());
		JsonArray orders = Stubs.orders();
		JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
		// shop_addr_id is "1", the default address the photo screen took.
		assertEquals("5/1", order.get("status").getAsString() + "/" + order.get("shop_addr_id").getAsString());
		JsonObject sent = order.getAsJsonArray("prescriptions").get(0).getAsJsonObject();
		// The invoice and decoction choices are sent as flags set to "1", together with their
		// header text and the count 3.
		assertEquals("1/天河中医门诊/1/3", sent.get("is_invoice").getAsString() + "/" + sent.get("look_up").getAsString() + "/"
				+ sent.get("is_suffering").getAsString() + "/" + sent.get("suffering_num").getAsString());
		JsonArray pictures = sent.getAsJsonArray("pictures");
		// Pictures go into a folder named after the prescription id and are numbered image01 and
		// image02 in slot order.
		String folder = "/photo/" + sent.get("prescri_id").getAsString() + "/";
		assertEquals("[\"" + folder + "image01.jpg\",\"" + folder + "image02.jpg\"]", pictures.toString());
		BufferedImage first = ImageIO.read(new ByteArrayInputStream(Stubs.file(folder + "image01.jpg")));
		BufferedImage second = ImageIO.read(new ByteArrayInputStream(Stubs.file(folder + "image02.jpg")));
		// The uploaded files have the same sizes as the displayed bitmaps, so scaling and rotation
		// are applied before upload.
		assertEquals("300x225 200x300", first.getWidth() + "x" + first.getHeight() + " " + second.getWidth() + "x" + second.getHeight());
	}

	@Test
	public void photoItemsNeedTheirPhotoAndOptionsAndStayBetweenOneAndFive() throws Exception {
		PrescriptionPhotoActivity photo = openPhoto();
		LinearLayout items = items(photo);
		View item = items.getChildAt(0);
		// Four presses of the title bar button bring the item count from one to five.
		for (int i = 0; i < 4; i++)
			click(photo, R.id.btnTitlebar_confirm);
		assertEquals(5, items.getChildCount());
		// A sixth item is refused with a toast, and the count stays at 5.
		click(photo, R.id.btnTitlebar_confirm);
		assertEquals("只能添加5张处方单!", lastToast());
		assertEquals(5, items.getChildCount());
		View third = items.getChildAt(2);
		// Deleting item 2 moves item 3 up into its place, and the numbers are rewritten as 1 to 4.
		click(items.getChildAt(1).findViewById(R.id.ivDeletePre));
		assertEquals(third, items.getChildAt(1));
		assertEquals(4, items.getChildCount());
		for (int i = 0; i < 4; i++)
			assertEquals(String.valueOf(i + 1), ((TextView) items.getChildAt(i).findViewById(R.id.tvInputPreListNum)).getText().toString());
		// Items are deleted from the end until one remains; that last one then refuses deletion.
		while (items.getChildCount() > 1)
			click(items.getChildAt(items.getChildCount() - 1).findViewById(R.id.ivDeletePre));
		click(item.findViewById(R.id.ivDeletePre));
		assertEquals("至少保留一张处方单", lastToast());
		assertEquals(item, items.getChildAt(0));

		// On submit the checks run in order: invoice header, then decoction count, then photo.
		click(item.findViewById(R.id.cbNeedinvoice));
		click(photo, R.id.btnPhotoCommit);
		assertEquals("请输入发票抬头", lastToast());
		((EditText) item.findViewById(R.id.etInvoiceText)).setText("天河中医门诊");
		click(item.findViewById(R.id.cbPhotoNeedecoction));
		click(photo, R.id.btnPhotoCommit);
		assertEquals("请输入代煎数量", lastToast());
		((EditText) item.findViewById(R.id.etPhotoNeedecoctionNum)).setText("2");
		click(photo, R.id.btnPhotoCommit);
		assertEquals("请添加处方照片", lastToast());

		// delete marks: the first photo's mark moves the second one up, then empties the slot
		click(item.findViewById(R.id.ivAddPrePhoto1));
		takePhoto(photo, "拍照", 600, 400, ExifInterface.ORIENTATION_NORMAL);
		takePhoto(photo, "拍摄第二张", 600, 400, ExifInterface.ORIENTATION_ROTATE_90);
		// Deleting photo 1 moves the rotated second photo (200x300) into slot 1 and hides slot 2's
		// frame.
		click(item.findViewById(R.id.ivDeletePrePhoto1));
		assertSize(200, 300, item, R.id.ivAddPrePhoto1);
		assertEquals(View.GONE, item.findViewById(R.id.flPhoto2).getVisibility());
		// A second delete empties slot 1, so submit asks for a photo again.
		click(item.findViewById(R.id.ivDeletePrePhoto1));
		click(photo, R.id.btnPhotoCommit);
		assertEquals("请添加处方照片", lastToast());
		// a second photo removed by its mark is not sent
		click(item.findViewById(R.id.ivAddPrePhoto1));
		takePhoto(photo, "拍照", 600, 400, ExifInterface.ORIENTATION_NORMAL);
		takePhoto(photo, "拍摄第二张", 600, 400, ExifInterface.ORIENTATION_ROTATE_90);
		// Deleting photo 2 by its own mark hides its frame, and the order then carries only the
		// first picture.
		click(item.findViewById(R.id.ivDeletePrePhoto2));
		assertEquals(View.GONE, item.findViewById(R.id.flPhoto2).getVisibility());
		click(photo, R.id.btnPhotoCommit);
		assertEquals("处方已提交", lastToast());
		JsonArray orders = Stubs.orders();
		JsonObject sent = orders.get(orders.size() - 1).getAsJsonObject().getAsJsonArray("prescriptions").get(0).getAsJsonObject();
		assertEquals(1, sent.getAsJsonArray("pictures").size());
		// recipe_pic_url names the first photo, which started at 600x400 and is uploaded 300
		// pixels wide.
		assertEquals(300, ImageIO.read(new ByteArrayInputStream(Stubs.file(sent.get("recipe_pic_url").getAsString()))).getWidth());
	}

	/** Picks an entry of the photo dialog shown last; returns the request it started. */
	private Intent choose(Activity photo, String entry) {
		// Uses the alert dialog shown last, which has to be the photo source dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter entries = dialog.getListView().getAdapter();
		// Clicks every entry whose text equals entry.
		for (int i = 0; i < entries.getCount(); i++)
			if (entry.equals(entries.getItem(i)))
				shadowOf(dialog).clickOnItem(i);
		settle();
		// Peeks at the request instead of taking it, leaving it queued so that receiveResult can
		// answer it.
		return shadowOf(photo).peekNextStartedActivityForResult().intent;
	}

	/** The camera's part: writes a JPEG into the file the capture request names and answers OK. */
	private void takePhoto(Activity photo, String entry, int width, int height, int orientation) throws Exception {
		// External storage is reported as mounted before the camera entry is picked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent capture = choose(photo, entry);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Both camera shots use the same temporary file, 1.jpg.
		assertEquals(ZYFConfig.TEMP_SAVEPATHSTRING + "/1.jpg", output.getPath());
		jpeg(new File(output.getPath()), width, height, orientation);
		shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, null);
		// Counts the dialogs shown so far. After a first shot the screen shows a new dialog
		// offering the second; after a second shot, the second photo's frame appears, so waiting
		// for either condition covers both cases.
		int slots = ShadowAlertDialog.getShownDialogs().size();
		await(() -> ShadowAlertDialog.getShownDialogs().size() > slots
				|| photo.findViewById(R.id.flPhoto2).isShown());
	}

	private static void jpeg(File file, int width, int height, int orientation) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, x < width / 2 ? 0xCC3333 : 0x3333CC);
		// Creates the DCIM or temporary folder if it is missing.
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
		// The orientation tag is written afterwards into the saved file through ExifInterface.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
	}

	private static void assertSize(int width, int height, View item, int slot) {
		// Reads the bitmap actually shown in the slot's ImageView.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) item.findViewById(slot)).getDrawable()).getBitmap();
		assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	private static LinearLayout items(Activity photo) {
		return (LinearLayout) photo.findViewById(R.id.llAddItemPhoto);
	}

	private PrescriptionPhotoActivity openPhoto() {
		MainActivity main = loginFromHome(DEMO_USER, DEMO_PASSWORD);
		click(main, R.id.tvMainPrescriptionPhoto);
		return next(main, PrescriptionPhotoActivity.class);
	}

	private void select(Activity activity, int id, String name) {
		Spinner spinner = (Spinner) activity.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++)
			if (name.equals(spinner.getItemAtPosition(i).toString()))
				spinner.setSelection(i);
		// select matches an entry by its display text, settles, then asserts that the spinner
		// shows it.
		settle();
		assertEquals(name, spinner.getSelectedItem().toString());
	}

	private static void assertSpinners(Activity activity, String... names) {
		// The three region spinners: province, city and district.
		int[] ids = { R.id.spAddressCity0, R.id.spAddressCity, R.id.spAddressCity2 };
		for (int i = 0; i < ids.length; i++)
			assertEquals(names[i], String.valueOf(((Spinner) activity.findViewById(ids[i])).getSelectedItem()));
	}

	private static void layout(ListView list) {
		// A fixed 480x800 size makes the list create its rows, so getChildAt can return them.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private static int rowColor(ListView list, int row) {
		// The row background depends on state. getCurrent picks the drawable for the row's present
		// state, and that drawable's fill colour is compared.
		return ((GradientDrawable) list.getChildAt(row).getBackground().getCurrent()).getColor().getDefaultColor();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
