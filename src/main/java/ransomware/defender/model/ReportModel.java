/*
 * Holds one scan report: threat counts, scan type, path, duration, file count, selection and
 * deletion flags, and timestamps kept as strings. It travels between Android components as a
 * Parcelable. writeToParcel flattens the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package ransomware.defender.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportModel implements Parcelable {
	private long id;
	private int threatsFound;
	private int threatsDeleted;
	private int threatsIgnored;
	private int scanType;
	private String scanPath;
	private long scanDuration;
	private int fileCount;
	private boolean selected;
	private boolean deleted;
	private String createdAt;
	private String updatedAt;

	/**
	 * Empty constructor for building a report field by field through the setters.
	 */
	public ReportModel() {
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public int getFileCount() {
		return fileCount;
	}

	public long getId() {
		return id;
	}

	public long getScanDuration() {
		return scanDuration;
	}

	public String getScanPath() {
		return scanPath;
	}

	public int getScanType() {
		return scanType;
	}

	public int getThreatsDeleted() {
		return threatsDeleted;
	}

	public int getThreatsFound() {
		return threatsFound;
	}

	public int getThreatsIgnored() {
		return threatsIgnored;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setScanDuration(long scanDuration) {
		this.scanDuration = scanDuration;
	}

	public void setScanPath(String scanPath) {
		this.scanPath = scanPath;
	}

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setThreatsDeleted(int threatsDeleted) {
		this.threatsDeleted = threatsDeleted;
	}

	public void setThreatsFound(int threatsFound) {
		this.threatsFound = threatsFound;
	}

	public void setThreatsIgnored(int threatsIgnored) {
		this.threatsIgnored = threatsIgnored;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	/**
	 * Zero signals that no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in ReportModel(Parcel); adding, removing
		// or reordering a field on only one side shifts every later read.
		dest.writeLong(this.id);
		dest.writeInt(this.threatsFound);
		dest.writeInt(this.threatsDeleted);
		dest.writeInt(this.threatsIgnored);
		dest.writeInt(this.scanType);
		dest.writeString(this.scanPath);
		dest.writeLong(this.scanDuration);
		dest.writeInt(this.fileCount);
		// Each flag is written as one byte, 1 for true and 0 for false.
		dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
		dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
		dest.writeString(this.createdAt);
		dest.writeString(this.updatedAt);
	}

	protected ReportModel(Parcel in) {
		this.id = in.readLong();
		this.threatsFound = in.readInt();
		this.threatsDeleted = in.readInt();
		this.threatsIgnored = in.readInt();
		this.scanType = in.readInt();
		this.scanPath = in.readString();
		this.scanDuration = in.readLong();
		this.fileCount = in.readInt();
		// Any nonzero byte reads back as true.
		this.selected = in.readByte() != 0;
		this.deleted = in.readByte() != 0;
		this.createdAt = in.readString();
		this.updatedAt = in.readString();
	}

	/**
	 * Parcelable requires this public static CREATOR; the framework uses it to rebuild single
	 * reports and arrays of them.
	 */
	public static final Parcelable.Creator<ReportModel> CREATOR = new Parcelable.Creator<ReportModel>() {
		@Override
		public ReportModel createFromParcel(Parcel source) {
			return new ReportModel(source);
		}

		@Override
		public ReportModel[] newArray(int size) {
			return new ReportModel[size];
		}
	};
}
