/*
 * Maps country code strings to enum constants and back. Each constant holds a short code, mostly
 * two letters, that fromCode matches case-insensitively and toString returns. current() resolves
 * the default locale's country through resolveCurrent, which keeps the last country string and its
 * constant in static fields. That way the linear search only runs again when the default country
 * changes. Lookups that find nothing fall back to ctyInsignificant, so the lookup methods never
 * return null.
 */
package app.article;

import app.util.StringUtils;

import java.util.Locale;

public enum CountryCode {
	/**
	 * Fallback constant returned by fromCode for null or unknown input; its own code "INT" can
	 * also be matched directly, so fromCode("int") returns it too.
	 */
	ctyInsignificant("INT"),
	ctyAc("AC"),
	ctyAd("AD"),
	ctyAe("AE"),
	ctyAf("AF"),
	ctyAg("AG"),
	ctyAi("AI"),
	ctyAl("AL"),
	ctyAm("AM"),
	ctyAo("AO"),
	ctyAq("AQ"),
	ctyAr("AR"),
	ctyAs("AS"),
	ctyAt("AT"),
	ctyAu("AU"),
	ctyAw("AW"),
	ctyAx("AX"),
	ctyAz("AZ"),
	ctyBa("BA"),
	ctyBb("BB"),
	ctyBd("BD"),
	ctyBe("BE"),
	ctyBf("BF"),
	ctyBg("BG"),
	ctyBh("BH"),
	ctyBi("BI"),
	ctyBj("BJ"),
	ctyBl("BL"),
	ctyBm("BM"),
	ctyBn("BN"),
	ctyBo("BO"),
	ctyBq("BQ"),
	ctyBr("BR"),
	ctyBs("BS"),
	ctyBt("BT"),
	ctyBu("BU"),
	ctyBv("BV"),
	ctyBw("BW"),
	ctyBy("BY"),
	ctyBz("BZ"),
	ctyCa("CA"),
	ctyCc("CC"),
	ctyCd("CD"),
	ctyCe("CE"),
	ctyCf("CF"),
	ctyCg("CG"),
	ctyCh("CH"),
	ctyCi("CI"),
	ctyCk("CK"),
	ctyCl("CL"),
	ctyCm("CM"),
	ctyCn("CN"),
	ctyCo("CO"),
	ctyCp("CP"),
	ctyCr("CR"),
	ctyCu("CU"),
	ctyCv("CV"),
	ctyCw("CW"),
	ctyCx("CX"),
	ctyCy("CY"),
	ctyCz("CZ"),
	ctyDe("DE"),
	ctyDg("DG"),
	ctyDj("DJ"),
	ctyDk("DK"),
	ctyDm("DM"),
	ctyDo("DO"),
	ctyDz("DZ"),
	ctyEa("EA"),
	ctyEc("EC"),
	ctyEe("EE"),
	ctyEg("EG"),
	ctyEh("EH"),
	ctyEr("ER"),
	ctyEs("ES"),
	ctyEt("ET"),
	ctyEu("EU"),
	ctyFi("FI"),
	ctyFj("FJ"),
	ctyFk("FK"),
	ctyFm("FM"),
	ctyFo("FO"),
	ctyFr("FR"),
	ctyFx("FX"),
	ctyGa("GA"),
	ctyGb("GB"),
	ctyGd("GD"),
	ctyGe("GE"),
	ctyGf("GF"),
	ctyGg("GG"),
	ctyGh("GH"),
	ctyGi("GI"),
	ctyGl("GL"),
	ctyGm("GM"),
	ctyGn("GN"),
	ctyGp("GP"),
	ctyGq("GQ"),
	ctyGr("GR"),
	ctyGs("GS"),
	ctyGt("GT"),
	ctyGu("GU"),
	ctyGw("GW"),
	ctyGy("GY"),
	ctyHk("HK"),
	ctyHm("HM"),
	ctyHn("HN"),
	ctyHr("HR"),
	ctyHt("HT"),
	ctyHu("HU"),
	ctyIc("IC"),
	ctyId("ID"),
	ctyIe("IE"),
	ctyIl("IL"),
	ctyIm("IM"),
	ctyIn("IN"),
	ctyIo("IO"),
	ctyIq("IQ"),
	ctyIr("IR"),
	ctyIs("IS"),
	ctyIt("IT"),
	ctyJe("JE"),
	ctyJm("JM"),
	ctyJo("JO"),
	ctyJp("JP"),
	ctyKe("KE"),
	ctyKg("KG"),
	ctyKh("KH"),
	ctyKi("KI"),
	ctyKm("KM"),
	ctyKn("KN"),
	ctyKp("KP"),
	ctyKr("KR"),
	ctyKw("KW"),
	ctyKy("KY"),
	ctyKz("KZ"),
	ctyLa("LA"),
	ctyLb("LB"),
	ctyLc("LC"),
	ctyLi("LI"),
	ctyLk("LK"),
	ctyLr("LR"),
	ctyLs("LS"),
	ctyLt("LT"),
	ctyLu("LU"),
	ctyLv("LV"),
	ctyLy("LY"),
	ctyMa("MA"),
	ctyMc("MC"),
	ctyMd("MD"),
	ctyMe("ME"),
	ctyMf("MF"),
	ctyMg("MG"),
	ctyMh("MH"),
	ctyMk("MK"),
	ctyMl("ML"),
	ctyMm("MM"),
	ctyMn("MN"),
	ctyMo("MO"),
	ctyMp("MP"),
	ctyMq("MQ"),
	ctyMr("MR"),
	ctyMs("MS"),
	ctyMt("MT"),
	ctyMu("MU"),
	ctyMv("MV"),
	ctyMw("MW"),
	ctyMx("MX"),
	ctyMy("MY"),
	ctyMz("MZ"),
	ctyNa("NA"),
	ctyNc("NC"),
	ctyNe("NE"),
	ctyNf("NF"),
	ctyNg("NG"),
	ctyNi("NI"),
	ctyNl("NL"),
	ctyNo("NO"),
	ctyNp("NP"),
	ctyNr("NR"),
	ctyNt("NT"),
	ctyNu("NU"),
	ctyNz("NZ"),
	ctyOm("OM"),
	ctyPa("PA"),
	ctyPe("PE"),
	ctyPf("PF"),
	ctyPg("PG"),
	ctyPh("PH"),
	ctyPk("PK"),
	ctyPl("PL"),
	ctyPm("PM"),
	ctyPn("PN"),
	ctyPr("PR"),
	ctyPs("PS"),
	ctyPt("PT"),
	ctyPw("PW"),
	ctyPy("PY"),
	ctyQa("QA"),
	ctyRe("RE"),
	ctyRo("RO"),
	ctyRs("RS"),
	ctyRu("RU"),
	ctyRw("RW"),
	ctySa("SA"),
	ctySb("SB"),
	ctySc("SC"),
	ctySd("SD"),
	ctySe("SE"),
	ctySg("SG"),
	ctySh("SH"),
	ctySi("SI"),
	ctySj("SJ"),
	ctySk("SK"),
	ctySl("SL"),
	ctySm("SM"),
	ctySn("SN"),
	ctySo("SO"),
	ctySr("SR"),
	ctySs("SS"),
	ctySt("ST"),
	ctySu("SU"),
	ctySv("SV"),
	ctySx("SX"),
	ctySy("SY"),
	ctySz("SZ"),
	ctyTa("TA"),
	ctyTc("TC"),
	ctyTd("TD"),
	ctyTf("TF"),
	ctyTg("TG"),
	ctyTh("TH"),
	ctyTj("TJ"),
	ctyTk("TK"),
	ctyTl("TL"),
	ctyTm("TM"),
	ctyTn("TN"),
	ctyTo("TO"),
	ctyTr("TR"),
	ctyTt("TT"),
	ctyTv("TV"),
	ctyTw("TW"),
	ctyTz("TZ"),
	ctyUa("UA"),
	ctyUg("UG"),
	ctyUm("UM"),
	ctyUs("US"),
	ctyUy("UY"),
	ctyUz("UZ"),
	ctyVa("VA"),
	ctyVc("VC"),
	ctyVe("VE"),
	ctyVg("VG"),
	ctyVi("VI"),
	ctyVn("VN"),
	ctyVu("VU"),
	ctyWf("WF"),
	ctyWs("WS"),
	ctyYe("YE"),
	ctyYt("YT"),
	ctyZa("ZA"),
	ctyZm("ZM"),
	ctyZr("ZR"),
	ctyZw("ZW");

	/**
	 * Cache shared by all callers: the country string last seen by resolveCurrent and the constant
	 * it resolved to.
	 */
	private static String cachedCountry = null;
	private static CountryCode cachedCode = null;
	/**
	 * Code string compared in fromCode and returned by toString.
	 */
	private String code = null;

	private CountryCode(String code) {
		this.code = code;
	}

	private static final CountryCode resolveCurrent() {
		String country = defaultCountry();

		// Resolve again only when nothing is cached yet or the default country differs from the
		// cached string. For example, a locale change from "DE" to "AT" replaces ctyDe with ctyAt,
		// while repeated calls under "DE" reuse the cached constant.
		if (cachedCode == null || ! StringUtils.equalsNullSafe(cachedCountry, country)) {
			cachedCountry = country;
			cachedCode = fromCode(country);
		}

		return cachedCode;
	};

	public static final CountryCode current() {
		return resolveCurrent();
	}

	public static final String defaultCountry() {
		return Locale.getDefault().getCountry();
	}

	public static final CountryCode fromCode(String countryCode) {
		CountryCode result = ctyInsignificant;

		// Null input skips the search and returns ctyInsignificant.
		if (countryCode != null) {
			CountryCode[] list = CountryCode.values();
			boolean found = false;

			// Walks values() in declaration order and stops at the first match through the found
			// flag. For example, "de" equals "DE" ignoring case, so it yields ctyDe.
			for (int n = 0; ! found && n < list.length; n++)
				if (list[n].code.equalsIgnoreCase(countryCode)) {
					result = list[n];
					found = true;
				}
		}

		return result;
	}

	@Override
	public final String toString() {
		// Returns the code rather than the constant name, so ctyGb prints as "GB".
		return code;
	}
}
