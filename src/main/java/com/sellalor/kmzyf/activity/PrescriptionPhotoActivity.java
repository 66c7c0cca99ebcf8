/*
 * Lets the user build one to five prescription entries, each with up to two photos and option
 * checkboxes, pick a delivery address, and submit them all as one JSON order. Each entry is an
 * inflated item layout appended to llAddItemPhoto. Tapping an entry's first photo slot stores that
 * entry's views in shared fields, and the camera or gallery result is decoded, scaled and placed
 * into whichever slot those fields and flagImage point at. checkInput must run before
 * commitPrescription, because it validates every entry and fills the prescriptionPhotoObj that the
 * submit call serializes.
 */
package com.sellalor.kmzyf.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalor.kmzyf.R;
import com.sellalor.kmzyf.common.FileTool;
import com.sellalor.kmzyf.common.KMZYF_Titlebar;
import com.sellalor.kmzyf.common.PictureUtils;
import com.sellalor.kmzyf.common.ProgressDialog;
import com.sellalor.kmzyf.common.StringUtils;
import com.sellalor.kmzyf.common.Tools;
import com.sellalor.kmzyf.common.ZYFConfig;
import com.sellalor.kmzyf.net.HttpResponseHandler;
import com.sellalor.kmzyf.net.LoadDatahandler;
import com.sellalor.kmzyf.net.NetTool;
import com.sellalor.kmzyf.object.AddressObj;
import com.sellalor.kmzyf.object.GetAddressListObj;
import com.sellalor.kmzyf.object.PrescriptionPhotoItemObj;
import com.sellalor.kmzyf.object.PrescriptionPhotoObj;
import com.sellalor.kmzyf.object.RequestHeadObj;
import com.sellalor.kmzyf.object.ResultNullDataObj;
import com.sellalor.kmzyf.object.ResultObj;
import com.sellalor.kmzyf.object.UidObj;
import com.sellalor.kmzyf.object.ZYFBaseObj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class PrescriptionPhotoActivity extends Activity {
	/**
	 * Latest decoded, scaled and rotated photo from the camera or gallery; setImageToIV consumes
	 * it and onDestroy recycles it.
	 */
	private Bitmap tempPhoto;
	/**
	 * Target views of the entry whose first slot was tapped last. The slot's click listener sets
	 * them together, so a later activity result lands in that entry.
	 */
	private ImageView ivPhoto1, ivPhoto2, ivDelPrePhoto1;
	private FrameLayout flPhoto2;
	private File tempFile;
	private RelativeLayout titlebar;
	private ScrollView scrollview;
	private EditText etInputAddress;
	private Button btnPhotoCommit;
	private TextView txtSeePhotoExample;
	private List<AddressObj> addressObjs = new ArrayList<AddressObj>();
	private LinearLayout llAddItemPhoto;
	/**
	 * Id of the chosen address, sent as shop_addr_id. It stays empty until preferences, the
	 * address list reply or the chooser supply one.
	 */
	private String addressId = "";
	/**
	 * photoNum is never changed in this class, so every capture reuses the same temp file name.
	 * listNum is the label the next added entry gets. flagImage 1 sends the next photo to slot one
	 * and 2 sends it to slot two.
	 */
	private int photoNum = 1, listNum = 1, flagImage = 1;
	private static final int REQUEST_TAKEPHOTO = 1, REQUEST_ADDRESS = 2,
			REQUEST_CHOOSEPHOTO = 3;
	/**
	 * Request body reused across submits; each successful checkInput replaces its item list.
	 */
	private PrescriptionPhotoObj prescriptionPhotoObj = new PrescriptionPhotoObj();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescription_photo);
		initViews();
	}

	private void initViews() {
		initTitlebar();
		llAddItemPhoto = (LinearLayout) findViewById(R.id.llAddItemPhoto);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		etInputAddress = (EditText) findViewById(R.id.etInputAddress);
		btnPhotoCommit = (Button) findViewById(R.id.btnPhotoCommit);
		txtSeePhotoExample = (TextView) findViewById(R.id.txt_see_photo_example);
		txtSeePhotoExample.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到查看图片页面
				startActivity(new Intent(PrescriptionPhotoActivity.this,
						SeePhotoExampleActivity.class));
			}
		});
		etInputAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PrescriptionPhotoActivity.this,
						AddressChooseActivity.class);
				// Passes the current selection to the chooser; the picked id and text come back in
				// onActivityResult under REQUEST_ADDRESS.
				intent.putExtra("address_id", addressId);
				startActivityForResult(intent, REQUEST_ADDRESS);
			}
		});
		btnPhotoCommit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submits only after validation, since checkInput is what fills the request body.
				if (checkInput()) {
					commitPrescription();
				}
			}
		});

		// A saved default address skips the network call; otherwise requestAddressList fetches one
		// and saves it for later visits.
		if (StringUtils.isEmpty(Tools.getKMSharePrefer_String(this,
				"share_stand_addr_id"))) {
			requestAddressList();
		} else {
			addressId = Tools.getKMSharePrefer_String(this,
					"share_stand_addr_id");
			etInputAddress.setText(Tools.getKMSharePrefer_String(this,
					"share_stand_addr"));
		}
		// Every screen starts with one entry, and removePrescription refuses to go below one.
		addItemPhotoLayout();
	}

	/**
	 * Returns true only when the address and every entry pass. It stops at the first entry missing
	 * a checked field's text or its first photo, shows a toast, and in that case leaves
	 * prescriptionPhotoObj.prescript unchanged.
	 */
	private boolean checkInput() {
		if (!Tools
				.isNullWithToast(this, etInputAddress, R.string.toast_inputaddress)) {
			prescriptionPhotoObj.shop_addr_id = addressId;
			List<PrescriptionPhotoItemObj> prescriptionPhotoItemObjs = new ArrayList<PrescriptionPhotoItemObj>();
			PrescriptionPhotoItemObj prescriptionPhotoItemObj;
			// Children are read in screen order, so index i equals the entry's label minus one.
			for (int i = 0; i < llAddItemPhoto.getChildCount(); i++) {
				prescriptionPhotoItemObj = new PrescriptionPhotoItemObj();
				LinearLayout llPhotoItemChild = (LinearLayout) llAddItemPhoto
						.getChildAt(i);
				CheckBox cbPhotoIsPregnant = (CheckBox) llPhotoItemChild
						.findViewById(R.id.cbPhotoIsPregnant);
				prescriptionPhotoItemObj.is_pregnant = Tools
						.isPregnant(cbPhotoIsPregnant.isChecked());
				CheckBox cbNeedinvoice = (CheckBox) llPhotoItemChild
						.findViewById(R.id.cbNeedinvoice);
				prescriptionPhotoItemObj.is_invoice = Tools
						.isNeedInvoice(cbNeedinvoice.isChecked());
				CheckBox cbPhotoNeedecoction = (CheckBox) llPhotoItemChild
						.findViewById(R.id.cbPhotoNeedecoction);
				CheckBox cbInputWithin = (CheckBox) llPhotoItemChild
						.findViewById(R.id.cb_photo_Within);
				prescriptionPhotoItemObj.is_suffering = Tools
						.isNeedInvoice(cbPhotoNeedecoction.isChecked());
				prescriptionPhotoItemObj.is_within = Tools.isNeedInvoice(cbInputWithin.isChecked());
				// The invoice title is read only when the box is checked, so an unchecked entry
				// leaves look_up unset.
				if (cbNeedinvoice.isChecked()) {
					EditText etInvoiceText = (EditText) llPhotoItemChild
							.findViewById(R.id.etInvoiceText);
					if (Tools.isNullWithToast(this, etInvoiceText,
							R.string.toast_inputinvoicetitle)) {
						return false;
					}
					prescriptionPhotoItemObj.look_up = etInvoiceText.getText()
							.toString().trim();
				}
				// The decoction count follows the same rule: it is required and read only while
				// its box is checked.
				if (cbPhotoNeedecoction.isChecked()) {
					EditText etPhotoNeedecoctionNum = (EditText) llPhotoItemChild
							.findViewById(R.id.etPhotoNeedecoctionNum);
					if (Tools.isNullWithToast(this, etPhotoNeedecoctionNum,
							R.string.photoupload_needdecoction_num)) {
						return false;
					}
					prescriptionPhotoItemObj.suffering_num = etPhotoNeedecoctionNum
							.getText().toString().trim();
				}
				ImageView ivAddPrePhoto1 = (ImageView) llPhotoItemChild
						.findViewById(R.id.ivAddPrePhoto1);
				ImageView ivAddPrePhoto2 = (ImageView) llPhotoItemChild
						.findViewById(R.id.ivAddPrePhoto2);
				// The first photo is mandatory. An empty slot one has a null drawable because its
				// delete handler clears it.
				if (ivAddPrePhoto1 == null
						|| ivAddPrePhoto1.getDrawable() == null) {
					Tools.showKMToast(this, R.string.toast_add_pre_photo);
					return false;
				}
				List<String> fileNames = new ArrayList<String>();
				List<String> images = new ArrayList<String>();
				images.add(getPhotoStringByte(ivAddPrePhoto1.getDrawable()));
				// Names encode entry index and slot; for example, the second entry yields
				// image11.jpg and, with a second photo, image12.jpg.
				fileNames.add("image" + i + "1.jpg");
				// Deleting slot 2 clears its drawable, so the drawable check keeps a removed second
				// photo out of the request.
				if (ivAddPrePhoto2.getVisibility() == View.VISIBLE
						&& ivAddPrePhoto2.getDrawable() != null) {
					images.add(getPhotoStringByte(ivAddPrePhoto2.getDrawable()));
					fileNames.add("image" + i + "2.jpg");
				}
				prescriptionPhotoItemObj.fileNames = fileNames;
				prescriptionPhotoItemObj.images = images;
				prescriptionPhotoItemObjs.add(prescriptionPhotoItemObj);
			}
			prescriptionPhotoObj.prescript = prescriptionPhotoItemObjs;
			return true;
		}
		return false;
	}

	/**
	 * Re-encodes the displayed bitmap as JPEG at quality 30 and returns Base64 text. Commons
	 * codec's chunked mode (true) breaks the output into 76-character lines. The cast assumes a
	 * BitmapDrawable, which is what setImageBitmap installs.
	 */
	private String getPhotoStringByte(Drawable drawable) {
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
		byte[] b = stream.toByteArray();
		return new String(Base64.encodeBase64(b, true));
	}

	private void initTitlebar() {
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		OnClickListener onBackClickListener = new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		OnClickListener onConfirmClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title bar's add button caps the screen at five entries.
				if (llAddItemPhoto.getChildCount() < 5) {
					addItemPhotoLayout();
				} else {
					Tools.showKMToast(PrescriptionPhotoActivity.this, "只能添加5张处方单!");
				}

			}
		};
		new KMZYF_Titlebar(titlebar,
				R.string.prescription_photo, R.string.add_pre,
				onBackClickListener, onConfirmClickListener);
	}

	/**
	 * Inflates a new entry, wires its listeners, appends it, then scrolls to the bottom so the new
	 * entry is in view.
	 */
	private void addItemPhotoLayout() {
		LinearLayout llItemPhoto = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.item_addprescription_photo, null);
		initItemInputLayout(llItemPhoto);
		llAddItemPhoto.addView(llItemPhoto);
		// Posted so the scroll runs after layout, when the container height already includes the
		// new entry.
		scrollview.post(new Runnable() {

			@Override
			public void run() {
				scrollview.scrollTo(0, llAddItemPhoto.getHeight());
			}
		});
	}

	/**
	 * Wires one entry's photo slots and checkboxes. Each listener captures this entry's own views,
	 * so entries share state only through the activity fields set on a slot-one tap.
	 */
	private void initItemInputLayout(LinearLayout llItemInput) {
		final LinearLayout llPhotoItemChild = (LinearLayout) llItemInput
				.findViewById(R.id.llPhotoItemChild);
		initItemInputTitle(llItemInput, llPhotoItemChild);
		final CheckBox cbNeedinvoice = (CheckBox) llItemInput
				.findViewById(R.id.cbNeedinvoice);
		final EditText etInvoiceText = (EditText) llItemInput
				.findViewById(R.id.etInvoiceText);
		CheckBox cbPhotoNeedecoction = (CheckBox) llItemInput
				.findViewById(R.id.cbPhotoNeedecoction);
		EditText etPhotoNeedecoctionNum = (EditText) llItemInput
				.findViewById(R.id.etPhotoNeedecoctionNum);

		final FrameLayout flAddPhoto2 = (FrameLayout) llItemInput
				.findViewById(R.id.flPhoto2);
		ImageView ivAddPrePhoto1 = (ImageView) llItemInput
				.findViewById(R.id.ivAddPrePhoto1);
		final ImageView ivAddPrePhoto2 = (ImageView) llItemInput
				.findViewById(R.id.ivAddPrePhoto2);

		final ImageView ivDeletePrePhoto1 = (ImageView) llItemInput
				.findViewById(R.id.ivDeletePrePhoto1);

		ImageView ivDeletePrePhoto2 = (ImageView) llItemInput
				.findViewById(R.id.ivDeletePrePhoto2);

		ivAddPrePhoto1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starting from slot one resets flagImage, so the first result fills slot one and
				// setImageToIV then offers slot two.
				flagImage = 1;
				ivPhoto1 = ivAddPrePhoto1;
				ivPhoto2 = ivAddPrePhoto2;
				flPhoto2 = flAddPhoto2;
				ivDelPrePhoto1 = ivDeletePrePhoto1;
				showOprChoose();
			}
		});
		ivDeletePrePhoto1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When there is no second photo, deleting slot one returns it to its add
				// placeholder.
				if (flAddPhoto2.getVisibility() == View.GONE) {
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					ivAddPrePhoto1.setLayoutParams(params);
					ivAddPrePhoto1.setBackgroundResource(R.drawable.tianjia);
					// setImageToIV removed slot one's listener when it filled the slot, so the
					// listener must be reattached for the slot to accept a new photo.
					ivAddPrePhoto1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							flagImage = 1;
							ivPhoto1 = ivAddPrePhoto1;
							ivPhoto2 = ivAddPrePhoto2;
							flPhoto2 = flAddPhoto2;
							ivDelPrePhoto1 = ivDeletePrePhoto1;
							showOprChoose();
						}
					});

					ivAddPrePhoto1.setImageDrawable(null);
					ivDeletePrePhoto1.setVisibility(View.GONE);
				} else {
					// With a second photo present, that photo moves into slot one and slot two is
					// hidden. Height keeps the aspect ratio in integer math: a 1080-wide screen
					// gives width 1065, and a 480 by 800 drawable gives 1065*800/480 = 1775.
					int width = Tools.getScreenWidth(PrescriptionPhotoActivity.this)
							- 15;
					LayoutParams params = new LayoutParams(width,
							width * ivAddPrePhoto2.getDrawable().getIntrinsicHeight() / ivAddPrePhoto2.getDrawable().getIntrinsicWidth());
					ivAddPrePhoto1.setLayoutParams(params);
					ivAddPrePhoto1.setImageDrawable(ivAddPrePhoto2.getDrawable());
					ivAddPrePhoto2.setImageDrawable(null);
					flAddPhoto2.setVisibility(View.GONE);
				}
			}
		});
		ivDeletePrePhoto2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the drawable matters because checkInput skips slot two when its
				// drawable is null.
				ivAddPrePhoto2.setImageDrawable(null);
				flAddPhoto2.setVisibility(View.GONE);
			}
		});

		cbNeedinvoice
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Each re-check starts from an empty title. Unchecking uses INVISIBLE,
							// which keeps the row's space, and leftover text is ignored because
							// checkInput reads it only when checked.
							etInvoiceText.setText("");
							etInvoiceText.setVisibility(View.VISIBLE);
							Tools.showKMToast(PrescriptionPhotoActivity.this,
									R.string.invoice_toast);
						} else {
							etInvoiceText.setVisibility(View.INVISIBLE);
						}
					}
				});

		cbPhotoNeedecoction
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							etPhotoNeedecoctionNum.setText("");
							etPhotoNeedecoctionNum.setVisibility(View.VISIBLE);
						} else {
							etPhotoNeedecoctionNum.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	/**
	 * Item 0 opens the gallery and item 1 the camera, following the photo_opr array order; both
	 * results arrive in onActivityResult.
	 */
	private void showOprChoose() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.title_dialog_opr)
				.setItems(R.array.photo_opr,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									// 打开标准相册选择
									Intent open_album_intent = new Intent(
											Intent.ACTION_PICK,
											android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(open_album_intent,
											REQUEST_CHOOSEPHOTO);
									break;
								case 1:
									takePhoto();
									break;
								}
							}
						}).show();
	}

	/**
	 * Offers the same two actions under another title and item array. setImageToIV shows it right
	 * after slot one is filled, to invite the second photo.
	 */
	private void showOprChoose_Next() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.title_dialog_addphoto)
				.setItems(R.array.nextphoto_opr,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									// 打开标准相册选择
									Intent open_album_intent = new Intent(
											Intent.ACTION_PICK,
											android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(open_album_intent,
											REQUEST_CHOOSEPHOTO);
									break;
								case 1:
									takePhoto();
									break;
								}
							}
						}).show();
	}

	/**
	 * Needs mounted external storage. It creates both app folders, then makes a fresh empty temp
	 * file that the camera writes into through EXTRA_OUTPUT. Deleting first keeps an older capture
	 * from being taken as new, and a failed create stops before the camera opens.
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileTool.createPath(ZYFConfig.SAVEPATHSTRING);
			FileTool.createPath(ZYFConfig.TEMP_SAVEPATHSTRING);
			tempFile = new File(ZYFConfig.TEMP_SAVEPATHSTRING, photoNum + ".jpg");
			tempFile.delete();
			if (!tempFile.exists()) {
				try {
					tempFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Tools.showKMToast(this, R.string.create_photo_failed);
					return;
				}
			}

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, REQUEST_TAKEPHOTO);
		} else {
			Tools.showKMToast(this, R.string.sdcard_is_disable);
		}
	}

	/**
	 * Labels the entry with listNum; the post-increment gives the first entry 1 and leaves listNum
	 * at 2. Tapping the label collapses or expands the entry body, and deleting reads the label
	 * back, so every label must equal the entry's position plus one.
	 */
	private void initItemInputTitle(LinearLayout llItemInput,
			final LinearLayout llInputItemChild) {
		final TextView tvInputPreListNum = (TextView) llItemInput
				.findViewById(R.id.tvInputPreListNum);
		final ImageView ivTips = (ImageView) llItemInput
				.findViewById(R.id.ivTips);
		ImageView ivDeletePre = (ImageView) llItemInput
				.findViewById(R.id.ivDeletePre);
		tvInputPreListNum.setText(listNum++ + "");
		tvInputPreListNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (llInputItemChild.getVisibility() == View.VISIBLE) {
					llInputItemChild.setVisibility(View.GONE);
					ivTips.setImageResource(R.drawable.bg_xiala_selector);
				} else {
					llInputItemChild.setVisibility(View.VISIBLE);
					ivTips.setImageResource(R.drawable.bg_shangla_selector);
				}
			}
		});
		ivDeletePre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int num = Integer.valueOf(tvInputPreListNum.getText().toString()
						.trim());
				removePrescription(num);
			}
		});
	}

	/**
	 * Removes entry num (1-based) and renumbers the entries after it. For example, with three
	 * entries, deleting 2 removes index 1, the loop runs for i=2 only and labels the child now at
	 * index 1 as 2, and listNum drops from 4 to 3 so the next entry is labeled 3.
	 */
	private void removePrescription(int num) {
		if (llAddItemPhoto.getChildCount() > 1) {
			llAddItemPhoto.removeViewAt(num - 1);
			listNum--;
			for (int i = num; i < llAddItemPhoto.getChildCount() + 1; i++) {
				TextView tvInputPreListNum = (TextView) ((LinearLayout) llAddItemPhoto
						.getChildAt(i - 1)).findViewById(R.id.tvInputPreListNum);
				tvInputPreListNum.setText(i + "");
			}
		} else {
			Tools.showKMToast(this, R.string.toast_atleastone_pre);
		}
	}

	/**
	 * Posts findAddrByUserUid with the saved uid. On a successful reply, the first record becomes
	 * the shown address, and its id and text are saved as the default so later visits skip this
	 * call. An empty list, an unsuccessful head or a failure leaves the field as it was.
	 */
	private void requestAddressList() {
		RequestHeadObj headObj = new RequestHeadObj();
		headObj.command_id = "findAddrByUserUid";
		UidObj uidObj = new UidObj();
		uidObj.uid = Tools.getKMSharePrefer_String(this, "share_uid");
		ZYFBaseObj<RequestHeadObj, UidObj> zyfBaseObj = new ZYFBaseObj<RequestHeadObj, UidObj>();
		zyfBaseObj.head = headObj;
		zyfBaseObj.data = uidObj;
		Gson gson = new Gson();
		String jsonString = gson.toJson(zyfBaseObj);
		NetTool.post(jsonString, new HttpResponseHandler(this,
				new LoadDatahandler() {

					@Override
					public void onSuccess(String data) {
						Gson gson = new Gson();
						Type classType = new TypeToken<ResultObj<GetAddressListObj>>() {
						}.getType();
						ResultObj<GetAddressListObj> resultObj = gson.fromJson(data,
								classType);
						if (resultObj != null && resultObj.head.success) {
							addressObjs = resultObj.data.RECORDS;
							if (addressObjs != null && addressObjs.size() > 0) {
								addressId = addressObjs.get(0).id;
								etInputAddress.setText(Tools
										.getAddressString(addressObjs.get(0)));
								Tools.setKMSharePrefer_String(
										PrescriptionPhotoActivity.this,
										"share_stand_addr_id", addressId);
								Tools.setKMSharePrefer_String(
										PrescriptionPhotoActivity.this,
										"share_stand_addr",
										Tools.getAddressString(addressObjs.get(0)));
							}
						}
					}

					@Override
					public void onLoadDataStart() {
						// The loading dialog spans the request and is cancelled in onFinish.
						ProgressDialog
								.createDialog(PrescriptionPhotoActivity.this,
										"数据加载中...", true).show();
					}

					@Override
					public void onFinish() {
						ProgressDialog.cancelProgressDialog();
					}

					@Override
					public void onFailure(Throwable error, String message) {
					}
				}));
	}

	/**
	 * Sends insertPhotoOrder with the body built by checkInput plus the saved uid. Any non-null
	 * parsed reply closes the screen, showing either the success text or the server's desc. Only a
	 * null parse result keeps the screen open with a failure toast.
	 */
	private void commitPrescription() {
		RequestHeadObj headObj = new RequestHeadObj();
		headObj.command_id = "insertPhotoOrder";
		prescriptionPhotoObj.uid = Tools.getKMSharePrefer_String(this, "share_uid");
		ZYFBaseObj<RequestHeadObj, PrescriptionPhotoObj> zyfBaseObj = new ZYFBaseObj<RequestHeadObj, PrescriptionPhotoObj>();
		zyfBaseObj.head = headObj;
		zyfBaseObj.data = prescriptionPhotoObj;
		Gson gson = new Gson();
		String jsonString = gson.toJson(zyfBaseObj);
		NetTool.post(jsonString, new HttpResponseHandler(this,
				new LoadDatahandler() {

					@Override
					public void onSuccess(String data) {
						Gson gson = new Gson();
						Type classType = new TypeToken<ResultObj<ResultNullDataObj>>() {
						}.getType();
						ResultObj<ResultNullDataObj> resultObj = gson.fromJson(data,
								classType);
						if (resultObj != null) {
							String desc = resultObj.head.desc;
							if (resultObj.head.success) {
								Tools.showKMToast(PrescriptionPhotoActivity.this,
										R.string.toast_alreadycommit);
							} else {
								Tools.showKMToast(PrescriptionPhotoActivity.this, desc);
							}
							PrescriptionPhotoActivity.this.finish();
						} else {
							Tools.showKMToast(PrescriptionPhotoActivity.this,
									R.string.toast_commitfailed);
						}
					}

					@Override
					public void onLoadDataStart() {
						ProgressDialog.createDialog(
								PrescriptionPhotoActivity.this, "正在提交数据...",
								false).show();
					}

					@Override
					public void onFinish() {
						ProgressDialog.cancelProgressDialog();
					}

					@Override
					public void onFailure(Throwable error, String message) {
					}
				}));
	}

	/**
	 * Sizes tempPhoto to the screen width minus 15 and keeps its aspect ratio. In slot-one mode it
	 * also drops the slot's click listener, shows the delete icon, opens the second-photo dialog
	 * and switches flagImage to 2. Otherwise it fills slot two and shows that slot's frame.
	 * Nothing happens until a slot-one tap has set ivPhoto1.
	 */
	private void setImageToIV() {
		FrameLayout.LayoutParams params;
		int width;
		if (tempPhoto != null && ivPhoto1 != null) {
			width = Tools.getScreenWidth(this) - 15;
			params = new LayoutParams(width, width * tempPhoto.getHeight()
					/ tempPhoto.getWidth());
			if (flagImage == 1) {
				ivPhoto1.setLayoutParams(params);
				ivPhoto1.setBackgroundDrawable(null);
				ivPhoto1.setImageBitmap(tempPhoto);
				ivPhoto1.setOnClickListener(null);
				ivDelPrePhoto1.setVisibility(View.VISIBLE);
				showOprChoose_Next();
				flagImage = 2;
			} else {
				ivPhoto2.setOnClickListener(null);
				ivPhoto2.setLayoutParams(params);
				ivPhoto2.setBackgroundDrawable(null);
				ivPhoto2.setImageBitmap(tempPhoto);
				flPhoto2.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The bitmap is recycled at most once, and the field is nulled so later checks see no bitmap.
	 */
	private void destroyBitmap() {
		if (tempPhoto != null && !tempPhoto.isRecycled()) {
			tempPhoto.recycle();
			tempPhoto = null;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		destroyBitmap();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_TAKEPHOTO:
			if (resultCode == Activity.RESULT_OK && tempFile != null
					&& tempFile.exists()) {
				// The rotation is read on the UI thread. getSmallBitmap with 480 and 800, plus any
				// rotation, runs on a worker thread, and the result is placed back on the UI
				// thread, where views may be touched.
				ProgressDialog.createDialog(this, R.string.dialog_handle, true)
						.show();
				final int degree = PictureUtils
						.readPictureDegree(ZYFConfig.TEMP_SAVEPATHSTRING + "/"
								+ photoNum + ".jpg");
				new Thread(new Runnable() {

					@Override
					public void run() {
						tempPhoto = PictureUtils.getSmallBitmap(
								ZYFConfig.TEMP_SAVEPATHSTRING + "/" + photoNum
										+ ".jpg", 480, 800);

						if (degree != 0) {
							tempPhoto = PictureUtils.rotateBitmap(tempPhoto, degree);
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ProgressDialog.cancelProgressDialog();
								setImageToIV();
							}
						});

					}
				}).start();

			}
			break;
		case REQUEST_ADDRESS:
			// Extras from the address chooser replace both the id sent with the order and the text
			// shown.
			if (resultCode == Activity.RESULT_OK && data != null) {
				addressId = data.getStringExtra("choose_address_id");
				String addressString = data.getStringExtra("choose_address_string");
				etInputAddress.setText(addressString);
			}
			break;
		case REQUEST_CHOOSEPHOTO:
			// A gallery pick is resolved to a file path through the MediaStore DATA column, then
			// decoded and rotated like a camera shot, but on the UI thread. Any exception, such as
			// a missing result intent, shows a read-failure toast and leaves the slot unchanged.
			if (resultCode == RESULT_OK) {
				try {
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					@SuppressWarnings("deprecation")
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					int degree = PictureUtils.readPictureDegree(path);
					tempPhoto = PictureUtils.getSmallBitmap(path, 480, 800);
					if (degree != 0) {
						tempPhoto = PictureUtils.rotateBitmap(tempPhoto, degree);
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setImageToIV();
						}
					});
				} catch (Exception e) {
					Tools.showKMToast(this, "图片读取失败");
				}
			}
			break;
		}
	}
}
