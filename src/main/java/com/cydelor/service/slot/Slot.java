/*
 * Holds one slot entry. Setters store raw strings, and the string getters URL-decode them on every
 * read, with the title also passed through LocalizedString. equals and hashCode use the raw stored
 * strings and all three ints, so two slots whose strings decode alike but are encoded differently
 * are not equal.
 */
package com.cydelor.service.slot;

import com.melnetor.util.LocalizedString;

import java.net.URLDecoder;

public class Slot{
	private int code;
	private int flag;
	private String weburl;
	private String description;
	private int version;
	private String country;
	private String imgurl;
	private String title;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getWeburl() {
		// The one-argument URLDecoder.decode uses the platform default charset; "%20" and "+" both
		// become a space.
		return URLDecoder.decode(weburl);
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public String getDescription() {
		return URLDecoder.decode(description);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getCountry() {
		return URLDecoder.decode(country);
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Takes the segment after the last '/' of the decoded image URL, so "x/y/img.png" gives
	 * "img.png". A string with no '/' is returned whole, and because split drops trailing empty
	 * strings, "x/y/" gives "y".
	 */
	public String getImageFileName() {
		String[] urlArray = getImgurl().split("/");
		String imgName = urlArray[urlArray.length - 1];
		return imgName;
	}

	public String getImgurl() {
		return URLDecoder.decode(imgurl);
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getTitle() {
		return new LocalizedString(URLDecoder.decode(title)).getString();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Gives the same decoded title as getTitle, but asks LocalizedString for its default string
	 * instead of getString.
	 */
	public String getDefaultTitle() {
		return new LocalizedString(URLDecoder.decode(title)).getDefaultString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Slot slot = (Slot) o;

		if (code != slot.code) return false;
		if (flag != slot.flag) return false;
		if (version != slot.version) return false;
		if (title != null ? !title.equals(slot.title) : slot.title != null) return false;
		if (imgurl != null ? !imgurl.equals(slot.imgurl) : slot.imgurl != null) return false;
		if (weburl != null ? !weburl.equals(slot.weburl) : slot.weburl != null) return false;
		if (description != null ? !description.equals(slot.description) : slot.description != null)
			return false;
		return country != null ? country.equals(slot.country) : slot.country == null;

	}

	@Override
	public int hashCode() {
		int result = code;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + flag;
		result = 31 * result + (imgurl != null ? imgurl.hashCode() : 0);
		result = 31 * result + (weburl != null ? weburl.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (country != null ? country.hashCode() : 0);
		result = 31 * result + version;
		return result;
	}
}
