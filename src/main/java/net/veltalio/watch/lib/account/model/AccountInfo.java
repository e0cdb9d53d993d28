/*
 * Holds an account profile (numeric id, names, contact, location, expiry time and free extra text)
 * that moves between Android components as a Parcel and can take in newer data through merge. The
 * Parcel constructor and writeToParcel must handle the fields in the same order, and CREATOR lets
 * the platform rebuild instances from that stream. merge overwrites a field only when the incoming
 * value is present, so a partial update never blanks out data already held.
 */
package net.veltalio.watch.lib.account.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AccountInfo implements Parcelable {
	private int uid;
	private String nickname;
	private String avatar;
	private String mobile;

	private String email;
	private String city;
	private String province;
	private String country;
	private long expireTime;
	private String extra;


	public AccountInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
	 * one side without the other shifts and corrupts every later field.
	 */
	public AccountInfo(Parcel in) {
		uid = in.readInt();
		nickname = in.readString();
		avatar = in.readString();
		mobile = in.readString();

		email = in.readString();
		city = in.readString();
		province = in.readString();
		country = in.readString();
		expireTime = in.readLong();
		// extra is read with readValue to pair with writeValue in writeToParcel, which writes a
		// type tag before the string, so a plain readString here would misread the stream.
		extra = (String) in.readValue(String.class.getClassLoader());
	}

	public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
		@Override
		public AccountInfo createFromParcel(Parcel in) {
			return new AccountInfo(in);
		}

		@Override
		public AccountInfo[] newArray(int size) {
			return new AccountInfo[size];
		}
	};

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return this.nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return this.avatar;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return this.mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Zero tells the platform the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getEmail() {
		return email;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public String getExtra() {
		return extra;
	}

	/**
	 * A null argument is ignored; uid and expireTime are taken only when positive, strings only
	 * when non-null and non-empty. For example merging {uid 0, nickname "", city "X"} into {uid 7,
	 * nickname "a"} gives {uid 7, nickname "a", city "X"}.
	 */
	public void merge(AccountInfo info) {
		if (info == null) {
			return;
		}

		if (info.uid > 0 && uid != info.uid) {
			uid = info.uid;
		}
		if (!TextUtils.isEmpty(info.nickname) && !TextUtils.equals(nickname, info.nickname)) {
			nickname = info.nickname;
		}
		if (!TextUtils.isEmpty(info.avatar) && !TextUtils.equals(avatar, info.avatar)) {
			avatar = info.avatar;
		}
		if (!TextUtils.isEmpty(info.mobile) && !TextUtils.equals(mobile, info.mobile)) {
			mobile = info.mobile;
		}
		if (!TextUtils.isEmpty(info.email) && !TextUtils.equals(email, info.email)) {
			email = info.email;
		}
		if (!TextUtils.isEmpty(info.city) && !TextUtils.equals(city, info.city)) {
			city = info.city;
		}
		if (!TextUtils.isEmpty(info.province) && !TextUtils.equals(province, info.province)) {
			province = info.province;
		}
		if (!TextUtils.isEmpty(info.country) && !TextUtils.equals(country, info.country)) {
			country = info.country;
		}
		if (info.expireTime > 0 && expireTime != info.expireTime) {
			expireTime = info.expireTime;
		}
		if (!TextUtils.isEmpty(info.extra) && !TextUtils.equals(extra, info.extra)) {
			extra = info.extra;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uid);
		dest.writeString(nickname);
		dest.writeString(avatar);
		dest.writeString(mobile);
		dest.writeString(email);
		dest.writeString(city);
		dest.writeString(province);
		dest.writeString(country);
		dest.writeLong(expireTime);
		dest.writeValue(extra);
	}
}
