// Stand-in for the maker's base library (com.zendetor.base.data), which no registry serves: the list of
// countries with their dialling codes for the phone login, and their flag emoji. The country class is
// the SDK's own com.zendetor.auth.data.CountryInfo.
@file:JvmName("CountryInfos")

package com.zendetor.base.data

import android.icu.util.ULocale
import android.os.Build
import com.zendetor.auth.data.CountryInfo
import java.util.Locale

/** ISO 3166 code to international dialling code. */
private const val DIAL_CODES =
    "AF93 AL355 DZ213 AD376 AO244 AR54 AM374 AU61 AT43 AZ994 BH973 BD880 BY375 BE32 BZ501 BJ229 " +
        "BT975 BO591 BA387 BW267 BR55 BN673 BG359 BF226 BI257 KH855 CM237 CA1 CV238 CF236 TD235 CL56 " +
        "CN86 CO57 KM269 CG242 CD243 CR506 CI225 HR385 CU53 CY357 CZ420 DK45 DJ253 EC593 EG20 SV503 " +
        "GQ240 ER291 EE372 ET251 FJ679 FI358 FR33 GA241 GM220 GE995 DE49 GH233 GR30 GT502 GN224 GW245 " +
        "GY592 HT509 HN504 HK852 HU36 IS354 IN91 ID62 IR98 IQ964 IE353 IL972 IT39 JP81 JO962 KZ7 KE254 " +
        "KW965 KG996 LA856 LV371 LB961 LS266 LR231 LY218 LI423 LT370 LU352 MO853 MG261 MW265 MY60 " +
        "MV960 ML223 MT356 MR222 MU230 MX52 MD373 MC377 MN976 ME382 MA212 MZ258 MM95 NA264 NP977 NL31 " +
        "NZ64 NI505 NE227 NG234 MK389 NO47 OM968 PK92 PS970 PA507 PG675 PY595 PE51 PH63 PL48 PT351 " +
        "QA974 RO40 RU7 RW250 SA966 SN221 RS381 SC248 SL232 SG65 SK421 SI386 SO252 ZA27 KR82 SS211 " +
        "ES34 LK94 SD249 SR597 SZ268 SE46 CH41 SY963 TW886 TJ992 TZ255 TH66 TG228 TN216 TR90 TM993 " +
        "UG256 UA380 AE971 GB44 US1 UY598 UZ998 VE58 VN84 YE967 ZM260 ZW263"

/** The country listed first for a dialling code that several countries share. */
private val PRIMARY_FOR_SHARED_CODE = listOf("US", "RU")

/**
 * Every country, the holders of shared dialling codes first and then by English name, kept to the
 * ISO codes in [filter] (case-insensitive) when it is not null or empty.
 */
fun countryInfos(filter: List<String>?): List<CountryInfo> {
    val wanted = filter?.map { it.uppercase(Locale.US) }?.toSet()
    return DIAL_CODES.split(" ").map { entry ->
        val code = entry.substring(0, 2)
        CountryInfo(
            name = Locale("", code).getDisplayCountry(Locale.ENGLISH),
            language = languageOf(code),
            phoneCode = entry.substring(2),
            code = code,
        )
    }.filter { wanted.isNullOrEmpty() || it.code in wanted }
        .sortedWith(compareBy<CountryInfo>({ PRIMARY_FOR_SHARED_CODE.indexOf(it.code).let { i -> if (i < 0) Int.MAX_VALUE else i } }, { it.name }))
}

/** The most likely language of the country, e.g. "en" for US. */
private fun languageOf(code: String): String =
    if (Build.VERSION.SDK_INT >= 24) {
        ULocale.addLikelySubtags(ULocale("und_$code")).language
    } else {
        Locale.getAvailableLocales().firstOrNull { it.country == code }?.language ?: ""
    }

/** The flag emoji of the country: its two letters as regional indicator symbols. */
fun CountryInfo.getFlagEmoji(): String {
    val sb = StringBuilder()
    code.uppercase(Locale.US).forEach { sb.appendCodePoint(0x1F1E6 + (it - 'A')) }
    return sb.toString()
}

@JvmName("flagEmojiOf")
fun getFlagEmoji(countryInfo: CountryInfo): String = countryInfo.getFlagEmoji()
