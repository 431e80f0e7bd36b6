// Stand-in for the maker's base library (com.zendetor.base), which no registry serves: chain answers
// the SDK imports as extensions of network.particle.chains.ChainInfo.
@file:JvmName("ChainInfoExt")

package com.zendetor.base

import network.particle.chains.ChainInfo

/** Tron runs on the EVM signer but has its own address form. */
@get:JvmName("isTronChain")
val ChainInfo.isTron: Boolean
    get() = isEvmChain && name.equals("Tron", ignoreCase = true)

fun ChainInfo.isTron(): Boolean = isTron

/** Smart accounts (ERC-4337) exist on the EVM chains of the list other than Tron. */
val ChainInfo.isSupportedERC4337: Boolean
    get() = isEvmChain && !isTron
