/*
 * Holds the details of one eUICC profile and converts them to and from the HIDL parcel format.
 * Each record fills a fixed 104-byte slot: the int fields sit inline, while iccid, icon and the
 * three names point to separate embedded buffers. readFromParcel and writeToParcel move one
 * record, and the vector methods move a list by packing records at 104-byte strides. All four rely
 * on readEmbeddedFromParcel and writeEmbeddedToBlob, whose field offsets must match exactly or
 * every later field is read from the wrong place.
 */
package vendor.qti.hardware.radio.lpa.V1_0;

// Class: vendor.qti.hardware.radio.lpa.V1_0.UimLpaProfileInfo
//                                            Detailed structure of profile.
public final class UimLpaProfileInfo {
/*
 Type of profile state, activated or deactivated.
*/
	public int /* UimLpaProfileState */ state = 0;
/*
 The unique profile identifier.
*/
	public java.util.ArrayList<Byte> iccid = new java.util.ArrayList<Byte>();
/*
 Profile name.
*/
	public String profileName = new String();
/*
 Profile nickname
*/
	public String nickName = new String();
/*
 Name of service provider associated with current profile
*/
	public String spName = new String();
/*
 Type of icon, JPEG, PNG, or Unknown
*/
	public int /* UimLpaIconType */ iconType = 0;
/*
 Icon image of the profile
*/
	public java.util.ArrayList<Byte> icon = new java.util.ArrayList<Byte>();
/*
 Class of the profile: test, provisioning or operational
*/
	public int /* UimLpaProfileClassType */ profileClass = 0;
/*
 Policy associated with current profile
*/
	public int /* UimLpaProfilePolicyMask */ profilePolicy = 0;

	/**
	 * Compares all nine fields by value, so two separately decoded copies of the same profile are
	 * equal.
	 */
	@Override
	public final boolean equals(Object otherObject) {
		if (this == otherObject) {
			return true;
		}
		if (otherObject == null) {
			return false;
		}
		// An exact class match is required, so objects of any other type are never equal to this
		// one.
		if (otherObject.getClass() != vendor.qti.hardware.radio.lpa.V1_0.UimLpaProfileInfo.class) {
			return false;
		}
		vendor.qti.hardware.radio.lpa.V1_0.UimLpaProfileInfo other = (vendor.qti.hardware.radio.lpa.V1_0.UimLpaProfileInfo)otherObject;
		if (this.state != other.state) {
			return false;
		}
		// deepEquals compares list and string contents rather than references, so equal byte
		// sequences in separate lists match.
		if (!android.os.HidlSupport.deepEquals(this.iccid, other.iccid)) {
			return false;
		}
		if (!android.os.HidlSupport.deepEquals(this.profileName, other.profileName)) {
			return false;
		}
		if (!android.os.HidlSupport.deepEquals(this.nickName, other.nickName)) {
			return false;
		}
		if (!android.os.HidlSupport.deepEquals(this.spName, other.spName)) {
			return false;
		}
		if (this.iconType != other.iconType) {
			return false;
		}
		if (!android.os.HidlSupport.deepEquals(this.icon, other.icon)) {
			return false;
		}
		if (this.profileClass != other.profileClass) {
			return false;
		}
		if (this.profilePolicy != other.profilePolicy) {
			return false;
		}
		return true;
	}

	/**
	 * Hashes the same nine fields that equals compares, which keeps equal objects giving equal
	 * hash codes.
	 */
	@Override
	public final int hashCode() {
		return java.util.Objects.hash(
				android.os.HidlSupport.deepHashCode(this.state),
				android.os.HidlSupport.deepHashCode(this.iccid),
				android.os.HidlSupport.deepHashCode(this.profileName),
				android.os.HidlSupport.deepHashCode(this.nickName),
				android.os.HidlSupport.deepHashCode(this.spName),
				android.os.HidlSupport.deepHashCode(this.iconType),
				android.os.HidlSupport.deepHashCode(this.icon),
				android.os.HidlSupport.deepHashCode(this.profileClass),
				android.os.HidlSupport.deepHashCode(this.profilePolicy));
	}

	/**
	 * Builds a readable dump in the form {.state = ..., .iccid = ...}; the byte lists print
	 * through ArrayList.toString as their numeric byte values.
	 */
	@Override
	public final String toString() {
		java.lang.StringBuilder builder = new java.lang.StringBuilder();
		builder.append("{");
		builder.append(".state = ");
		// The four int fields go through their type's toString helper so the text shows a named
		// value and not only the bare integer.
		builder.append(vendor.qti.hardware.radio.lpa.V1_0.UimLpaProfileState.toString(this.state));
		builder.append(", .iccid = ");
		builder.append(this.iccid);
		builder.append(", .profileName = ");
		builder.append(this.profileName);
		builder.append(", .nickName = ");
		builder.append(this.nickName);
		builder.append(", .spName = ");
		builder.append(this.spName);
		builder.append(", .iconType = ");
		builder.append(vendor.qti.hardware.radio.lpa.V1_0.UimLpaIconType.toString(this.iconType));
		builder.append(", .icon = ");
		builder.append(this.icon);
		builder.append(", .profileClass = ");
		builder.append(vendor.qti.hardware.radio.lpa.V1_0.UimLpaProfileClassType.toString(this.profileClass));
		builder.append(", .profilePolicy = ");
		builder.append(vendor.qti.hardware.radio.lpa.V1_0.UimLpaProfilePolicyMask.toString(this.profilePolicy));
		builder.append("}");
		return builder.toString();
	}

	/**
	 * The record's top-level 104-byte buffer must be read first; its handle is then the parent for
	 * the embedded buffers that readEmbeddedFromParcel reads.
	 */
	public final void readFromParcel(android.os.HwParcel parcel) {
		android.os.HwBlob blob = parcel.readBuffer(104 /* size */);
		this.readEmbeddedFromParcel(parcel, blob, 0 /* parentOffset */);
	}

	/**
	 * Decodes a list of profiles written by writeVectorToParcel into a new list.
	 */
	public static final java.util.ArrayList<vendor.qti.hardware.radio.lpa.V1_0.UimLpaProfileInfo> readVectorFromParcel(android.os.HwParcel parcel) {
		java.util.ArrayList<vendor.qti.hardware.radio.lpa.V1_0.UimLpaProfileInfo> _hidl_vec = new java.util.ArrayList<>();
		// The 16 bytes are the vector header: the buffer pointer at offset 0 and the element count
		// at offset 8.
		android.os.HwBlob _hidl_blob = parcel.readBuffer(16);
		{
			int _hidl_vec_size = _hidl_blob.getInt32(0 + 8 /* offsetof(hidl_vec<T>, mSize) */);
			// The element data is one buffer of count × 104 bytes. For example, 3 profiles give
			// 312 bytes, and the third profile starts at offset 208.
			android.os.HwBlob childBlob = parcel.readEmbeddedBuffer(
					_hidl_vec_size * 104,_hidl_blob.handle(),
					0 + 0 /* offsetof(hidl_vec<T>, mBuffer) */,true /* nullable */);
			_hidl_vec.clear();
			for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; ++_hidl_index_0) {
				vendor.qti.hardware.radio.lpa.V1_0.UimLpaProfileInfo _hidl_vec_element = new vendor.qti.hardware.radio.lpa.V1_0.UimLpaProfileInfo();
				_hidl_vec_element.readEmbeddedFromParcel(parcel, childBlob, _hidl_index_0 * 104);
				_hidl_vec.add(_hidl_vec_element);
			}
		}
		return _hidl_vec;
	}

	/**
	 * Fills this object from the 104-byte slot that starts at _hidl_offset inside _hidl_blob.
	 * Reading iccid, the names and icon registers their embedded buffers against that blob's
	 * handle.
	 */
	public final void readEmbeddedFromParcel(
			android.os.HwParcel parcel, android.os.HwBlob _hidl_blob, long _hidl_offset) {
		{
			// state uses bytes 0–3. Bytes 4–7 are padding so that the iccid vector starts at the
			// 8-byte boundary at offset 8.
			this.state = _hidl_blob.getInt32(_hidl_offset + 0);
		}
		{
			// The iccid vector header takes bytes 8–23, and its count sits 8 bytes into the
			// header, at slot offset 16.
			int _hidl_vec_size = _hidl_blob.getInt32(_hidl_offset + 8 + 8 /* offsetof(hidl_vec<T>, mSize) */);
			android.os.HwBlob childBlob = parcel.readEmbeddedBuffer(
					_hidl_vec_size * 1,_hidl_blob.handle(),
					_hidl_offset + 8 + 0 /* offsetof(hidl_vec<T>, mBuffer) */,true /* nullable */);
			// Clearing first means a reused object ends with only the decoded bytes and nothing
			// left from earlier content.
			iccid.clear();
			for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; ++_hidl_index_0) {
				byte _hidl_vec_element = childBlob.getInt8(_hidl_index_0 * 1);
				iccid.add(_hidl_vec_element);
			}
		}
		{
			// Each name is a 16-byte string header. profileName is at 24, nickName at 40 and
			// spName at 56.
			profileName = _hidl_blob.getString(_hidl_offset + 24);
			// The embedded buffer length is the encoded byte count plus one for the terminating
			// zero byte. For example, "Work" gives 5. A name is not nullable, unlike the two byte
			// vectors.
			parcel.readEmbeddedBuffer(
					profileName.getBytes().length + 1,_hidl_blob.handle(),
					_hidl_offset + 24 + 0 /* offsetof(hidl_string, mBuffer) */,false /* nullable */);
		}
		{
			nickName = _hidl_blob.getString(_hidl_offset + 40);
			parcel.readEmbeddedBuffer(
					nickName.getBytes().length + 1,_hidl_blob.handle(),
					_hidl_offset + 40 + 0 /* offsetof(hidl_string, mBuffer) */,false /* nullable */);
		}
		{
			spName = _hidl_blob.getString(_hidl_offset + 56);
			parcel.readEmbeddedBuffer(
					spName.getBytes().length + 1,_hidl_blob.handle(),
					_hidl_offset + 56 + 0 /* offsetof(hidl_string, mBuffer) */,false /* nullable */);
		}
		{
			// iconType uses bytes 72–75, and bytes 76–79 pad the icon vector to offset 80.
			this.iconType = _hidl_blob.getInt32(_hidl_offset + 72);
		}
		{
			// The icon vector header takes bytes 80–95, so its count is read at slot offset 88.
			int _hidl_vec_size = _hidl_blob.getInt32(_hidl_offset + 80 + 8 /* offsetof(hidl_vec<T>, mSize) */);
			android.os.HwBlob childBlob = parcel.readEmbeddedBuffer(
					_hidl_vec_size * 1,_hidl_blob.handle(),
					_hidl_offset + 80 + 0 /* offsetof(hidl_vec<T>, mBuffer) */,true /* nullable */);
			icon.clear();
			for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; ++_hidl_index_0) {
				byte _hidl_vec_element = childBlob.getInt8(_hidl_index_0 * 1);
				icon.add(_hidl_vec_element);
			}
		}
		{
			this.profileClass = _hidl_blob.getInt32(_hidl_offset + 96);
		}
		{
			// profilePolicy uses the last 4 bytes, 100–103, which completes the 104-byte record.
			this.profilePolicy = _hidl_blob.getInt32(_hidl_offset + 100);
		}
	}

	/**
	 * Allocates one 104-byte slot, fills it, and writes it as the top-level buffer that
	 * readFromParcel expects.
	 */
	public final void writeToParcel(android.os.HwParcel parcel) {
		android.os.HwBlob _hidl_blob = new android.os.HwBlob(104 /* size */);
		this.writeEmbeddedToBlob(_hidl_blob, 0 /* parentOffset */);
		parcel.writeBuffer(_hidl_blob);
	}

	/**
	 * Writes a 16-byte vector header whose buffer holds every profile back to back. Each profile's
	 * own embedded buffers hang off that shared element blob.
	 */
	public static final void writeVectorToParcel(
			android.os.HwParcel parcel, java.util.ArrayList<vendor.qti.hardware.radio.lpa.V1_0.UimLpaProfileInfo> _hidl_vec) {
		android.os.HwBlob _hidl_blob = new android.os.HwBlob(16 /* size */);
		{
			int _hidl_vec_size = _hidl_vec.size();
			_hidl_blob.putInt32(0 + 8 /* offsetof(hidl_vec<T>, mSize) */, _hidl_vec_size);
			// mOwnsBuffer is written as false, and the buffer is attached through putBlob below.
			_hidl_blob.putBool(0 + 12 /* offsetof(hidl_vec<T>, mOwnsBuffer) */, false);
			// An empty list gives a zero-size element blob and a count of 0, so the reader creates
			// no elements.
			android.os.HwBlob childBlob =
					new android.os.HwBlob((_hidl_vec_size * 104));
			for (int _hidl_index_0=0; _hidl_index_0<_hidl_vec_size; _hidl_index_0++) {
				_hidl_vec.get(_hidl_index_0).writeEmbeddedToBlob(childBlob, _hidl_index_0 * 104);
			}
			_hidl_blob.putBlob(0 + 0 /* offsetof(hidl_vec<T>, mBuffer) */, childBlob);
		}
		parcel.writeBuffer(_hidl_blob);
	}

	/**
	 * Writes the fields at the same offsets that readEmbeddedFromParcel reads. Any change to one
	 * of these methods must be made in both.
	 */
	public final void writeEmbeddedToBlob(
			android.os.HwBlob _hidl_blob, long _hidl_offset) {
		_hidl_blob.putInt32(_hidl_offset + 0, this.state);
		{
			int _hidl_vec_size = iccid.size();
			// For a 10-byte iccid, 10 is stored at slot offset 16, and a 10-byte child blob
			// receives the bytes in list order.
			_hidl_blob.putInt32(_hidl_offset + 8 + 8 /* offsetof(hidl_vec<T>, mSize) */, _hidl_vec_size);
			_hidl_blob.putBool(_hidl_offset + 8 + 12 /* offsetof(hidl_vec<T>, mOwnsBuffer) */, false);
			android.os.HwBlob childBlob =
					new android.os.HwBlob((_hidl_vec_size * 1));
			for (int _hidl_index_0=0; _hidl_index_0<_hidl_vec_size; _hidl_index_0++) {
				childBlob.putInt8(_hidl_index_0 * 1, iccid.get(_hidl_index_0).byteValue());
			}
			// putBlob links the child blob to the buffer pointer at offset 8, so the bytes are
			// sent as an embedded buffer when the parent is written.
			_hidl_blob.putBlob(_hidl_offset + 8 + 0 /* offsetof(hidl_vec<T>, mBuffer) */, childBlob);
		}
		// putString fills each 16-byte string header and its text buffer. This matches the
		// getString reads at offsets 24, 40 and 56.
		_hidl_blob.putString(_hidl_offset + 24, profileName);
		_hidl_blob.putString(_hidl_offset + 40, nickName);
		_hidl_blob.putString(_hidl_offset + 56, spName);
		_hidl_blob.putInt32(_hidl_offset + 72, this.iconType);
		{
			int _hidl_vec_size = icon.size();
			_hidl_blob.putInt32(_hidl_offset + 80 + 8 /* offsetof(hidl_vec<T>, mSize) */, _hidl_vec_size);
			_hidl_blob.putBool(_hidl_offset + 80 + 12 /* offsetof(hidl_vec<T>, mOwnsBuffer) */, false);
			android.os.HwBlob childBlob =
					new android.os.HwBlob((_hidl_vec_size * 1));
			for (int _hidl_index_0=0; _hidl_index_0<_hidl_vec_size; _hidl_index_0++) {
				childBlob.putInt8(_hidl_index_0 * 1, icon.get(_hidl_index_0).byteValue());
			}
			_hidl_blob.putBlob(_hidl_offset + 80 + 0 /* offsetof(hidl_vec<T>, mBuffer) */, childBlob);
		}
		// profileClass and profilePolicy are written at 96 and 100 to fill the final 8 bytes of
		// the 104-byte slot.
		_hidl_blob.putInt32(_hidl_offset + 96, this.profileClass);
		_hidl_blob.putInt32(_hidl_offset + 100, this.profilePolicy);
	}
}
