/*
 * Serializable prescription record with patient, doctor, price and status fields, plus its list of
 * MediciKey medicine lines. The class only stores values through getters and setters, with no
 * checks or derived fields. Most String fields start as empty strings and every number starts at
 * 0. AddEthicalsItemObj has a constructor that copies a MediciKey, so lines read from here can be
 * moved into a new prescription.
 */
package com.sellalor.kmzyf.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrescriptionDetailsObj implements Serializable {
	/**
	 * 处方详情
	 * */
	private static final long serialVersionUID = 6401719689640369633L;
	private String remark = ""; // 要求
	/**
	 * Held as a plain int with no range check, so any value set is kept.
	 */
	private int status; // 审方状态

	private String tel = ""; // 联系方式
	private double unit_price; // 每煎
	private String doctor = ""; // 开方医生
	private double fry_price; // 煎费
	private int amount; // 份数
	private String time = ""; // 开方日期
	private String username = "";// 就诊人
	private String doctor_sub_units = "";// 开方机构
	private String age = "";// 年龄
	/**
	 * Stored as set; nothing here recomputes it when unit_price, fry_price or amount change.
	 */
	private double money; // 处方总价
	private int gender; // 就诊人性别
	private int is_invoice; // 是否要发票
	private int type; // 处方来源类型
	private int recipe_pic_status; // 处方图片状态
	/**
	 * Unlike most other strings here this has no default, so it is null until set.
	 */
	private String recipe_pic_url; // 处方图片URL

	/**
	 * Starts as an empty list so lines can be added without a null check; the getter hands out
	 * this same list, so edits through it change the prescription.
	 */
	private List<MediciKey> medici_key = new ArrayList<MediciKey>();
	private String look_up = "";
	/**
	 * is_pregnant through is_within are ints here, while PrescriptionInputItemObj and
	 * PrescriptionPhotoItemObj carry the same names as strings, so moving values between them
	 * needs conversion.
	 */
	private int is_pregnant;
	private String doctor_tel = "";
	private String prescri_id = "";
	private int suffering_num;
	private int is_suffering;
	private int is_within;
	private int prescr_type; // 处方类型

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRecipe_pic_status() {
		return recipe_pic_status;
	}

	public void setRecipe_pic_status(int recipe_pic_status) {
		this.recipe_pic_status = recipe_pic_status;
	}

	public String getRecipe_pic_url() {
		return recipe_pic_url;
	}

	public void setRecipe_pic_url(String recipe_pic_url) {
		this.recipe_pic_url = recipe_pic_url;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public double getUnit_price() {
		return unit_price;
	}

	public void setUnit_price(double unit_price) {
		this.unit_price = unit_price;
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public double getFry_price() {
		return fry_price;
	}

	public void setFry_price(double fry_price) {
		this.fry_price = fry_price;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDoctor_sub_units() {
		return doctor_sub_units;
	}

	public void setDoctor_sub_units(String doctor_sub_units) {
		this.doctor_sub_units = doctor_sub_units;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getIs_invoice() {
		return is_invoice;
	}

	public void setIs_invoice(int is_invoice) {
		this.is_invoice = is_invoice;
	}

	public String getLook_up() {
		return look_up;
	}

	public void setLook_up(String look_up) {
		this.look_up = look_up;
	}

	public int getIs_pregnant() {
		return is_pregnant;
	}

	public void setIs_pregnant(int is_pregnant) {
		this.is_pregnant = is_pregnant;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<MediciKey> getMedici_key() {
		return medici_key;
	}

	/**
	 * Keeps the given reference; passing null replaces the empty default, and getMedici_key then
	 * returns null.
	 */
	public void setMedici_key(List<MediciKey> medici_key) {
		this.medici_key = medici_key;
	}

	public String getDoctor_tel() {
		return doctor_tel;
	}

	public void setDoctor_tel(String doctor_tel) {
		this.doctor_tel = doctor_tel;
	}

	public String getPrescri_id() {
		return prescri_id;
	}

	public void setPrescri_id(String prescri_id) {
		this.prescri_id = prescri_id;
	}

	public int getSuffering_num() {
		return suffering_num;
	}

	public void setSuffering_num(int suffering_num) {
		this.suffering_num = suffering_num;
	}

	public int getIs_suffering() {
		return is_suffering;
	}

	public void setIs_suffering(int is_suffering) {
		this.is_suffering = is_suffering;
	}

	public int getIs_within() {
		return is_within;
	}

	public void setIs_within(int is_within) {
		this.is_within = is_within;
	}

	public int getPrescr_type() {
		return prescr_type;
	}

	public void setPrescr_type(int prescr_type) {
		this.prescr_type = prescr_type;
	}

	/**
	 * Exposes the fixed serialization version through a static getter.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Inner, non-static class: creating one needs an enclosing PrescriptionDetailsObj, and
	 * serializing a MediciKey also writes that enclosing object.
	 */
	public class MediciKey implements java.io.Serializable{
		
		private static final long serialVersionUID = -4149005446801800441L;
		
		/**
		 * These fields have no defaults, so each is null until set, unlike most outer String
		 * fields.
		 */
		private String goods_num;
		private String goods_norms;
		private String goods_orgin;
		private String remark;
		private String unit;
		private String m_usage;
		private String medicines;

		private String dose;
		/**
		 * The one field that AddEthicalsItemObj(MediciKey) does not copy.
		 */
		private String prescri_id;

		public String getGoods_num() {
			return goods_num;
		}

		public void setGoods_num(String goods_num) {
			this.goods_num = goods_num;
		}

		public String getGoods_norms() {
			return goods_norms;
		}

		public void setGoods_norms(String goods_norms) {
			this.goods_norms = goods_norms;
		}

		public String getGoods_orgin() {
			return goods_orgin;
		}

		public void setGoods_orgin(String goods_orgin) {
			this.goods_orgin = goods_orgin;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public String getM_usage() {
			return m_usage;
		}

		public void setM_usage(String m_usage) {
			this.m_usage = m_usage;
		}

		public String getMedicines() {
			return medicines;
		}

		public void setMedicines(String medicines) {
			this.medicines = medicines;
		}

		public String getDose() {
			return dose;
		}

		public void setDose(String dose) {
			this.dose = dose;
		}

		public String getPrescri_id() {
			return prescri_id;
		}

		public void setPrescri_id(String prescri_id) {
			this.prescri_id = prescri_id;
		}

	}

}
