/*
 * A serializable pair of attribute code and value, either of which may be null.
 */
package com.zenvelia.hummart.model

import java.io.Serializable

class AddressCustomAttributeModel(
    var attribute_code:String?,
    var value :String?) :Serializable{
}
