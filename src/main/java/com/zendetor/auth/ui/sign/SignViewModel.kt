/*
 * Holds the signing screen's state. SignActivity.onCreate fills data and dataPreHash.
 */
package com.zendetor.auth.ui.sign

import androidx.lifecycle.ViewModel
import com.zendetor.auth.ui.sign.utils.TransDetail

class SignViewModel : ViewModel() {
    var transDetail: TransDetail? = null
    var data: String? = null
    var dataPreHash: String? = null

}
