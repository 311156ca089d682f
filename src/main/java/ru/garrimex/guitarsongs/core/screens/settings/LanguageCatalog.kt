/*
 * Keeps a fixed, name-sorted table of languages, each with an id, a short code and a display name,
 * and answers lookups by id. The ids and names lists both come from that sorted table, so index i
 * in one matches index i in the other.
 */
package ru.garrimex.guitarsongs.core.screens.settings

object LanguageCatalog {
	private fun buildIds(): List<String> = languages.map { it.id }
	private fun buildNames(): List<String> = languages.map { it.name }

	/**
	 * Lazy is needed because languages is declared further down: an eager initializer here would
	 * run before languages is set.
	 */
	val ids: List<String> by lazy { buildIds() }
	val names: List<String> by lazy { buildNames() }

	/**
	 * The first entry with a matching id wins, and an unknown id gives an empty string, as in
	 * getSignById.
	 */
	fun getNameById(langId: String): String =
		languages.find { it.id == langId }?.name ?: ""

	fun getSignById(langId: String): String =
		languages.find { it.id == langId }?.sign ?: ""

	private data class Lang(val id: String, val sign: String, val name: String)

	/**
	 * Sorting uses plain character-code order, so names starting with Č or with Cyrillic or
	 * Chinese letters come after the basic Latin ones.
	 */
	private val languages: List<Lang> = listOf(
		Lang("1", "ru", "Русский"),
		Lang("2", "en", "English"),
		Lang("3", "cs", "Čeština"),
		Lang("4", "uk", "Українська"),
		Lang("5", "sk", "Slovenčina"),
		Lang("6", "it", "Italiano"),
		Lang("8", "hr", "Hrvatski"),
		Lang("10", "fi", "Suomi"),
		Lang("12", "be", "Беларуская мова"),
		Lang("13", "fr", "Français"),
		Lang("15", "pl", "Polski"),
		Lang("16", "de", "Deutsch"),
		Lang("17", "es", "Español"),
		Lang("18", "sr", "Srpski"),
		Lang("19", "tl", "Tagalog"),
		Lang("20", "tr", "Türkçe"),
		Lang("22", "ba", "Башҡорт"),
		Lang("24", "pt", "Português"),
		Lang("26", "nl", "Dutch"),
		Lang("33", "ca", "Català"),
		Lang("37", "id", "Bahasa Indonesia"),
		Lang("40", "et", "Eesti keeles"),
		Lang("41", "ms", "Bahasa Melayu"),
		Lang("42", "nl", "Nederlands"),
		Lang("43", "ro", "Daco-Romanian"),
		Lang("65", "eo", "Esperanto"),
		Lang("49", "zh", "简化字")
	).sortedBy { it.name }
}
