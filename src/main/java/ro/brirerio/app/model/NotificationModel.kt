/*
 * Holds one notification's text, image and web links, type and read flag, and can be written to
 * and rebuilt from a Parcel.
 */
package ro.brirerio.app.model

import android.os.Parcel
import android.os.Parcelable

data class NotificationModel(
    var title: String,
    var message: String,
    var image: String,
    var webUrl: String,
    var type: String,
    var isRead: Boolean
) : Parcelable {
    /**
     * Declared outside the constructor, so the generated equals, hashCode, toString and copy
     * ignore it; it starts at 0 and is parcelled as the last field.
     */
    var autoId = 0

    /**
     * Reads fields in exactly the order writeToParcel writes them; toString turns a null string
     * into the text "null", and any nonzero byte means read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readByte() != 0.toByte()
    ) {
        autoId = parcel.readInt()

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(image)
        parcel.writeString(webUrl)
        parcel.writeString(type)
        parcel.writeByte(if (isRead) 1 else 0)
        parcel.writeInt(autoId)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationModel> {
        override fun createFromParcel(parcel: Parcel): NotificationModel {
            return NotificationModel(parcel)
        }

        override fun newArray(size: Int): Array<NotificationModel?> {
            return arrayOfNulls(size)
        }
    }


}
