package app.article;

import java.util.Locale;

/**
 * Language codes based on ISO 639-1 definition.
 */
public enum LanguageCode {
	/**
	 * Undefined language.
	 */
	lngInsignificant("INT", "international"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Afar
	 */
	lngAa("", "Afaraf"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Abkhazian
	 */
	lngAb("", ("")), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Afrikaans
	 */
	lngAf("", "Afrikaans"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Amharic
	 */
	lngAm("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Arabic
	 */
	lngAr("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Assamese
	 */
	lngAs("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Aymara (aymar aru)
	 */
	lngAy("", "aymar aru"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Azerbaijani
	 */
	lngAz("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Bashkir
	 */
	lngBa("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Belarusian
	 */
	lngBe("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Bulgarian
	 */
	lngBg("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Bihari languages
	 */
	lngBh("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Bislama
	 */
	lngBi("", "Bislama"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Bengali, Bangla
	 */
	lngBn("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Tibetan script
	 */
	lngBo("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Breton (brezhoneg)
	 */
	lngBr("", "brezhoneg"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Catalan
	 */
	lngCa("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Corsican (corsu)
	 */
	lngCo("", "corsu"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Czech
	 */
	lngCs("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Welsh
	 */
	lngCy("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Danish (dansk)
	 */
	lngDa("", "dansk"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * German (Deutsch)
	 */
	lngDe("", "Deutsch"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Dzongkha
	 */
	lngDz("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Modern Greek
	 */
	lngEl("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * English
	 */
	lngEn("", "English"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Esperanto
	 */
	lngEo("", "Esperanto"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Spanish (Castilian)
	 */
	lngEs("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Estonian (eesti)
	 */
	lngEt("", "eesti"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Basque (euskara, euskera)
	 */
	lngEu("", "euskara, euskera"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Persian
	 */
	lngFa("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Finnish (suomi)
	 */
	lngFi("", "suomi"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Fijian (vosa Vakaviti)
	 */
	lngFj("", "vosa Vakaviti"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Faroese
	 */
	lngFo("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * French
	 */
	lngFr("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Western Frisian (Frysk)
	 */
	lngFy("", "Frysk"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Irish
	 */
	lngGa("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Scottish Gaelic
	 */
	lngGd("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Galician (galego)
	 */
	lngGl("", "galego"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Guarani
	 */
	lngGn("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Gujarati
	 */
	lngGu("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Hausa
	 */
	lngHa("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Hebrew
	 */
	lngHe("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Hindi
	 */
	lngHi("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Croatian (hrvatski jezik)
	 */
	lngHr("", "hrvatski jezik"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Hungarian (magyar)
	 */
	lngHu("", "magyar"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Armenian
	 */
	lngHy("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Interlingua
	 */
	lngIa("", "Interlingua"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Indonesian (Bahasa Indonesia)
	 */
	lngId("", "Bahasa Indonesia"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Occidental (originally Interlingue)
	 */
	lngIe("", "Interlingue"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Inupiaq
	 */
	lngIk("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Icelandic
	 */
	lngIs("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Italian (italiano)
	 */
	lngIt("", "italiano"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Inuktitut
	 */
	lngIu("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Japanese
	 */
	lngJa("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Javanese:
	 */
	lngJv("", "basa Jawa"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Georgian
	 */
	lngKa("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Kazakh
	 */
	lngKk("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Kalaallisut, Greenlandic
	 */
	lngKl("", "kalaallisut"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Central Khmer
	 */
	lngKm("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Kannada
	 */
	lngKn("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Korean
	 */
	lngKo("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Kashmiri
	 */
	lngKs("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Kurdish
	 */
	lngKu("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Kyrgyz
	 */
	lngKy("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Latin (latine)
	 */
	lngLa("", "latine"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Lingala
	 */
	lngLn("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Lao
	 */
	lngLo("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Lithuanian (lietuvių kalba)
	 */
	lngLt("", "lietuvi\u00c5\u00b3 kalba"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Latvian
	 */
	lngLv("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Malagasy (fiteny malagasy)
	 */
	lngMg("", ("fiteny malagasy")) //$NON-NLS-1$ //$NON-NLS-2$
	,
	/**
	 * Maori
	 */
	lngMi("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Macedonian
	 */
	lngMk("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Malayalam
	 */
	lngMl("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Mongolian
	 */
	lngMn("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Marathi
	 */
	lngMr("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Malay
	 */
	lngMs("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Maltese (Malti)
	 */
	lngMt("", "Malti"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Burmese
	 */
	lngMy("", "Burmese"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Nauruan (Ekakairũ Naoero)
	 */
	lngNa("", "Ekakair\u00c5\u00a9 Naoero"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Bokmål, Norwegian Norsk bokmål
	 */
	lngNb("", "Norsk bokm\u00c3\u00a5l"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Nepali
	 */
	lngNe("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Dutch (Nederlands, Vlaams)
	 */
	lngNl("", "Nederlands, Vlaams"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Norwegian Nynorsk (Norsk nynorsk)
	 */
	lngNn("", "Norsk nynorsk"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Norwegian Norsk
	 */
	lngNo("", "Norsk"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Occitan, Provençal (occitan, lenga d'òc)
	 */
	lngOc("", "occitan, lenga d'\u00c3\u00b2c"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Oromo (Afaan Oromoo)
	 */
	lngOm("", "Afaan Oromoo"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Oriya
	 */
	lngOr("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Panjabi
	 */
	lngPa("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Polish
	 */
	lngPl("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Pushto
	 */
	lngPs("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Portuguese (português).
	 */
	lngPt("", "portugu\u00c3\u00aas"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Quechua (Runa Simi, Kichwa)
	 */
	lngQu("", "Runa Simi, Kichwa"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Romansh
	 */
	lngRm("", "rumantsch grischun"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Rundi (Ikirundi)
	 */
	lngRn("", "Ikirundi"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Romanian.
	 */
	lngRo("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Russian.
	 */
	lngRu("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Kinyarwanda (Ikinyarwanda)
	 */
	lngRw("", "Ikinyarwanda"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Sanskrit
	 */
	lngSa("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Sindhi
	 */
	lngSd("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Sango
	 */
	lngSg("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Sinhala
	 */
	lngSi("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Slovak
	 */
	lngSk("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Slovenian
	 */
	lngSl("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Samoan (gagana fa'a Samoa)
	 */
	lngSm("", "gagana fa'a Samoa"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Shona (chiShona)
	 */
	lngSn("", "chiShona"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Somali (Soomaaliga, af Soomaali)
	 */
	lngSo("", "Soomaaliga, af Soomaali"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Albanian
	 */
	lngSq("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Serbian
	 */
	lngSr("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Swati (SiSwati)
	 */
	lngSs("", "SiSwati"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Sotho, Southern (Sesotho)
	 */
	lngSt("", "Sesotho"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Sundanese (Basa Sunda)
	 */
	lngSu("", "Basa Sunda"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Swedish (svenska)
	 */
	lngSv("", "svenska"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Swahili (Kiswahili)
	 */
	lngSw("", "Kiswahili"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Tamil
	 */
	lngTa("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Telugu
	 */
	lngTe("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Tajik
	 */
	lngTg("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Thai
	 */
	lngTh("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Tigrinya
	 */
	lngTi("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Turkmen
	 */
	lngTk("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Tagalog (Wikang Tagalog)
	 */
	lngTl("", "Wikang Tagalog"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Tswana (Setswana)
	 */
	lngTn("", "Setswana"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Tonga (Tonga Islands) (faka Tonga)
	 */
	lngTo("", "faka Tonga"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Turkish
	 */
	lngTr("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Tsonga (Xitsonga)
	 */
	lngTs("", "Xitsonga"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Tatar
	 */
	lngTt("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Twi
	 */
	lngTw("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Uighur, Uyghur
	 */
	lngUg("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Ukrainian
	 */
	lngUk("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Urdu
	 */
	lngUr("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Uzbek
	 */
	lngUz("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Vietnamese
	 */
	lngVi("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Volapük
	 */
	lngVo("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Wolof
	 */
	lngWo("", "Wollof"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Xhosa
	 */
	lngXh("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Yiddish
	 */
	lngYi("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Yoruba
	 */
	lngYo("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Zhuang, Chuang
	 */
	lngZa("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Chinese
	 */
	lngZh("", ""), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Zulu
	 */
	lngZu("", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static String languageName = null;
	private static LanguageCode cachedCode = null;
	private final String code;
	private final String description;

	private LanguageCode(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public static final String currentLanguage() {
		return Locale.getDefault().getLanguage();
	}

	@Override
	public final String toString() {
		return this.code;
	}
}
