/*
 * Carries a label, value and code between Android components as a Parcelable, writing and reading
 * the three strings in one fixed order.
 */
package com.zenvelia.hummart.model

import android.os.Parcel
import android.os.Parcelable

data class MoreInfoPOJO(var label:String? , var value :String?,var code :String?):Parcelable {
    /**
     * Reads in the order writeToParcel wrote; changing one order without the other swaps fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(value)
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MoreInfoPOJO> {
        override fun createFromParcel(parcel: Parcel): MoreInfoPOJO {
            return MoreInfoPOJO(parcel)
        }

        override fun newArray(size: Int): Array<MoreInfoPOJO?> {
            return arrayOfNulls(size)
        }
    }
}
