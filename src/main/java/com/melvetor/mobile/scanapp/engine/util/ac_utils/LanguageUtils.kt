/*
 * Maps a fixed list of underscore-form language codes to Locales, English display names, flag
 * drawables, numeric ids and hyphenated server tags. It also stores the user's chosen code in
 * default shared preferences under "languageSelected". A code's position in languages is its id
 * for createLanguageItems, getLanguageId and getLanguageCode, so reordering the array changes
 * every id. Short or legacy codes pass through translateLegacyLanguageCode, which falls back to
 * "en_GB", and selectValidLanguage resets an unknown stored code to that same default.
 */
package com.melvetor.mobile.scanapp.engine.util.ac_utils

import android.content.Context
import android.preference.PreferenceManager

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.LanguageItem

import melvetor.mobile.scanapp.app.R

import java.util.ArrayList
import java.util.Locale

object LanguageUtils {

    /**
     * Array order defines the ids, e.g. "zh_CN" is 0 and "en_GB" is 2.
     */
    @JvmStatic
    val languages = arrayOf("zh_CN", "da_DK", "en_GB", "fi_Fi", "fr_FR", "de_DE", "ja_JP",
        "nb_NO", "pl_PL", "pt_PT", "es_ES", "sv_SE")

    @JvmStatic
    fun findLanguage(code: String): Locale {
        // A five-character code is split around the separator at index 2, e.g. "de_DE" gives
        // Locale("de", "DE"); any other length keeps only the first two characters, and a code
        // shorter than two characters makes substring throw.
        if (code.length == 5) {
            val language = code.substring(0, 2)  //get 2 letters of language
            val country = code.substring(3, 5) // get 2 letters of country
            return Locale(language, country)
        }
        return Locale(code.substring(0, 2))
    }

    @JvmStatic
    fun getCustomLanguageText(code: String): String {

        // Only the language part is named, in US English, so a suffix tells variants apart, e.g.
        // "pt_PT" gives "Portuguese (Portugal)" and "zh_CN" gives "Chinese (Simplified)".
        when(code) {
           "zh_CN" -> return (Locale(findLanguage(code).language)
                .getDisplayName(Locale.US) + " (Simplified)")
           "pt_PT" -> return (Locale(findLanguage(code).language)
                .getDisplayName(Locale.US) + " (Portugal)")
           "pt_BR" -> return (Locale(findLanguage(code).language)
                .getDisplayName(Locale.US) + " (Brazil)")
        }

        return (Locale(findLanguage(code).language)
            .getDisplayName(Locale.US))
    }

    @JvmStatic
    fun getCountryFlag(string: String): Int {

        // Codes not listed fall back to the UK flag, matching the "en_GB" default used elsewhere
        // in this object.
        return when(string){

            "zh_CN" -> R.drawable.china
            "da_DK" -> R.drawable.denmark
            "en_GB" -> R.drawable.uk
            "fi_Fi" -> R.drawable.finland
            "fr_FR" -> R.drawable.france
            "de_DE" -> R.drawable.germany
            "ja_JP" -> R.drawable.japan
            "nb_NO" -> R.drawable.norway
            "pl_PL" -> R.drawable.poland
            "pt_PT" -> R.drawable.portugal
            "pt_BR" -> R.drawable.brazil
            "es_ES" -> R.drawable.spain
            "sv_SE" -> R.drawable.sweden

            else -> R.drawable.uk
        }
    }

    @JvmStatic
    fun constructLanguageAndCultureForServerCall(language: String): String {
        // Codes with an underscore are only re-punctuated, e.g. "sv_SE" becomes "sv-SE"; "se" is
        // first translated to "sv_SE" and becomes "sv-SE", and an unknown code ends as "en-GB".
        if (language.contains("_")) {
            return language.replace("_", "-")
        } else {
            return translateLegacyLanguageCode(language).replace("_", "-")
        }
    }

    fun createLanguageItems() : ArrayList<LanguageItem> {

        val languageItems : ArrayList<LanguageItem> = arrayListOf()

        // The index is used as the id so that it matches getLanguageId and getLanguageCode.
        for(i in languages.indices) {
           languageItems.add(LanguageItem(i.toLong(), languages[i]))
        }
        return languageItems
    }

    @JvmStatic
    fun getLanguageId(code: String) : Long {
        // Gives -1 for a code not in languages.
        return languages.indexOf(code).toLong()
    }

    @JvmStatic
    fun getLanguageCode(l: Long) : String {
        // Any id outside 0 to 11, including the -1 from getLanguageId, makes the array access
        // throw.
        return languages[l.toInt()]
    }

    @JvmStatic
    fun getLanguageIdLegacy(code: String) : Long {

          // These numbers do not follow array positions, e.g. "en_GB" is 7 here but 2 from
          // getLanguageId; unknown codes give -1.
          return when(code) {

            "nb_NO" -> 1
            "sv_SE" -> 3
            "da_DK" -> 2
            "fi_Fi" -> 4
            "en_GB" -> 7
            "de_DE" -> 8
            "zh_CN" -> 6
            "ja_JP" -> 9
            "fr_FR" -> 10
            "pl_PL" -> 11
            "pt_PT" -> 12
            "pt_BR" -> 13
            "es_ES" -> 14
            else ->  -1
          }
    }

    @JvmStatic
    fun translateLegacyLanguageCode(oldCode: String): String {
        // Accepts "nb-NO" and bare two-letter codes; anything else, including a full code such as
        // "sv_SE", maps to "en_GB".
        when(oldCode) {
          "nb-NO"           -> return "nb_NO"
          "nb"              -> return "nb_NO"
          "no"              -> return "nb_NO"
          "sv"              -> return "sv_SE"
          "se"              -> return "sv_SE"
          "dk"              -> return "da_DK"
          "da"              -> return "da_DK"
          "fi"              -> return "fi_Fi"
          "en"              -> return "en_GB"
          "de"              -> return "de_DE"
          "cn"              -> return "zh_CN"
          "zh"              -> return "zh_CN"
          "ja"              -> return "ja_JP"
          "fr"              -> return "fr_FR"
          "pl"              -> return "pl_PL"
          else              -> return "en_GB"
      }
    }

    @JvmStatic
    fun getCurrentlySelectedLanguage(context: Context) : String {
        // Returns an empty string when no language has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("languageSelected", "") ?: ""
    }

    @JvmStatic
    fun setSelectedLanguage(context: Context, code: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("languageSelected", code).apply()
    }

    @JvmStatic
    fun selectValidLanguage(context: Context) {
        // An empty value is left as it is; only a stored non-empty code missing from languages is
        // replaced.
        if (!languages.contains(getCurrentlySelectedLanguage(context))
            && getCurrentlySelectedLanguage(context).isNotEmpty()) {
           setSelectedLanguage(context, "en_GB")
        }
    }
}
