/*
 * Maps each transaction kind to a fixed string value; Other is the entry for kinds not listed.
 */
package com.zendetor.auth.data

enum class TransactionType(val value: String) {
    NativeTransfer("native_transfer"),
    Erc20Transfer("erc20_transfer"),

    /**
     * Its value has an underscore after "erc", unlike the other ERC entries, so lookups must use
     * this exact string.
     */
    Erc20Approve("erc_20_approve"),

    Erc721Tranfer("erc721_transfer"),
    Erc1155Tranfer("erc1155_transfer"),

    SeaportFulfillOrder("seaport_fulfill_order"),
    SeaportCancelOrder("seaport_cancel_order"),

    SwapUniswap("uniswap_swap"),
    SwapPancake("pancake_swap"),
    Swap1inch("1inch_swap"),
    SwapIzi("izi_swap"),

    Other("other")
}
