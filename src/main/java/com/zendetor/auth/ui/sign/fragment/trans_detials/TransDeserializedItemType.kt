/*
 * Integer view-type ids shared by entities and the itemViewType of each provider.
 */
package com.zendetor.auth.ui.sign.fragment.trans_detials

object TransDeserializedItemType {
    val allTextContent = 0//显示所有文本
    val fromTo = 1//显示发送源和目标
    val function = 2
    val line = 3
    val title = 4
    val itemTextContent = 5
    val UIAmountChange = 6
}
