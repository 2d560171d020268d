/*
 * Declares the fixed keys for looking up checklist components. Each key wraps one UUID string, and
 * the keys get three layers of names. The first layer names each key after the tail of its UUID.
 * The second aliases the three blocks in order as componentIdLowerA to Z, componentIdUpperA to Z
 * and componentIdLowerA0 to N0. The third gives a few aliases report-level meanings. Every alias
 * is assigned an existing key object rather than a new one, so an alias and its key are the same
 * reference and compare equal even with ==. The screens pass these keys to
 * Questionnaire.findQuestion to reach single questions.
 */
package app.ids;

import app.project.xml.CaseInsensitiveKey;

// Keys of checklist components, identified by their UUIDs
public class ComponentIds
{
	/**
	 * First block of 26 keys, aliased in order by componentIdLowerA through componentIdLowerZ.
	 * This first key is also primaryContact, and the projects overview casts the question found
	 * under it to TextQuestion and copies its value from the previous questionnaire.
	 */
	public static final CaseInsensitiveKey component_9856e2cf526f = new CaseInsensitiveKey("0fc32e9d-2800-466b-88e6-9856e2cf526f");
	public static final CaseInsensitiveKey component_03b3ddc5f423 = new CaseInsensitiveKey("594dc9d6-d618-4de9-91d7-03b3ddc5f423");
	/**
	 * Aliased as componentIdLowerC and, through that alias, as secondaryContact.
	 */
	public static final CaseInsensitiveKey component_29c994f22043 = new CaseInsensitiveKey("56810e4e-1bb3-4de7-a218-29c994f22043");
	/**
	 * Aliased as componentIdLowerD and, through that alias, as tertiaryContact.
	 */
	public static final CaseInsensitiveKey component_bb7382d55a08 = new CaseInsensitiveKey("ced24ef3-9e57-4c16-a4d0-bb7382d55a08");
	public static final CaseInsensitiveKey component_bb6f9c58f8e5 = new CaseInsensitiveKey("97ba6ccd-c8e1-4d1d-aaf5-bb6f9c58f8e5");
	public static final CaseInsensitiveKey component_00ba818f07e5 = new CaseInsensitiveKey("35fc1637-2690-46bb-ae84-00ba818f07e5");
	public static final CaseInsensitiveKey component_e84429cb0f2e = new CaseInsensitiveKey("d9c51ab5-50bd-42e7-8405-e84429cb0f2e");
	public static final CaseInsensitiveKey component_c4272c17b5fd = new CaseInsensitiveKey("ae8d6c24-2272-4285-9547-c4272c17b5fd");
	public static final CaseInsensitiveKey component_480683211404 = new CaseInsensitiveKey("c26ab6b3-c441-46cc-b153-480683211404");
	public static final CaseInsensitiveKey component_818063c68235 = new CaseInsensitiveKey("4c818d6a-7b27-4fee-b5f6-818063c68235");
	public static final CaseInsensitiveKey component_f537ab021aeb = new CaseInsensitiveKey("bad595d1-9754-4b55-b68e-f537ab021aeb");
	public static final CaseInsensitiveKey component_b552c65e2f3c = new CaseInsensitiveKey("308355d9-ce2b-438e-927f-b552c65e2f3c");
	public static final CaseInsensitiveKey component_52d2bc8d2db1 = new CaseInsensitiveKey("c1217e8c-ae7a-4318-9b6d-52d2bc8d2db1");
	public static final CaseInsensitiveKey component_47c6d559ace9 = new CaseInsensitiveKey("df6f6df4-7b9e-43cb-86f0-47c6d559ace9");
	public static final CaseInsensitiveKey component_e5fbca2be3d7 = new CaseInsensitiveKey("d0c40e95-fc1e-4309-8719-e5fbca2be3d7");
	public static final CaseInsensitiveKey component_ea22db10eb45 = new CaseInsensitiveKey("062d8129-884c-4e61-a236-ea22db10eb45");
	public static final CaseInsensitiveKey component_0fb81a1e27ab = new CaseInsensitiveKey("3599d6d1-dd55-46ac-98b8-0fb81a1e27ab");
	public static final CaseInsensitiveKey component_a5ce6dbc0d53 = new CaseInsensitiveKey("ff572658-8914-49e8-9061-a5ce6dbc0d53");
	public static final CaseInsensitiveKey component_7d569ea6ffe1 = new CaseInsensitiveKey("b90842bc-d75a-4a59-b972-7d569ea6ffe1");
	public static final CaseInsensitiveKey component_9f129606c275 = new CaseInsensitiveKey("2efcfe1b-7fc2-410f-a484-9f129606c275");
	public static final CaseInsensitiveKey component_ec17d0382862 = new CaseInsensitiveKey("3e4300a3-f391-4796-b501-ec17d0382862");
	public static final CaseInsensitiveKey component_397a5e28dc65 = new CaseInsensitiveKey("8f104f54-bcc0-41ab-b489-397a5e28dc65");
	public static final CaseInsensitiveKey component_8839fe2730b6 = new CaseInsensitiveKey("69e35dce-31fc-4171-b6be-8839fe2730b6");
	public static final CaseInsensitiveKey component_d7a099f8a703 = new CaseInsensitiveKey("584a040a-1c0c-4e90-8ab6-d7a099f8a703");
	public static final CaseInsensitiveKey component_65f53caa0b1e = new CaseInsensitiveKey("7f7b46a7-ef5d-4353-ab6f-65f53caa0b1e");
	/**
	 * Last key of the first block; its alias componentIdLowerZ ends the lowercase run, and the
	 * next alias, componentIdUpperA, starts on the second block.
	 */
	public static final CaseInsensitiveKey component_850b323f000a = new CaseInsensitiveKey("b3fb2778-4658-4d0d-a8f7-850b323f000a");

	/**
	 * Second block of 26 keys, aliased in order by componentIdUpperA through componentIdUpperZ;
	 * the blank line above only separates the blocks and has no effect on any value.
	 */
	public static final CaseInsensitiveKey component_5425e5deffa8 = new CaseInsensitiveKey("25ec5ef6-05ca-4123-b62c-5425e5deffa8");
	public static final CaseInsensitiveKey component_1228dec53fe1 = new CaseInsensitiveKey("7a50f6c6-6fc0-4bba-96ae-1228dec53fe1");
	public static final CaseInsensitiveKey component_b09be63780d4 = new CaseInsensitiveKey("fdb5c731-26a9-4d3c-9aa6-b09be63780d4");
	public static final CaseInsensitiveKey component_b44da2775e8e = new CaseInsensitiveKey("11e9d76a-32cd-4891-b57c-b44da2775e8e");
	public static final CaseInsensitiveKey component_337a90d522c9 = new CaseInsensitiveKey("c7bc95cb-eb87-442d-92d5-337a90d522c9");
	public static final CaseInsensitiveKey component_8cc37d535b91 = new CaseInsensitiveKey("874f6109-6ab2-46a1-aa2f-8cc37d535b91");
	public static final CaseInsensitiveKey component_89c04850017b = new CaseInsensitiveKey("eab04f6a-e76f-4fb0-af04-89c04850017b");
	public static final CaseInsensitiveKey component_93ef0558e4cc = new CaseInsensitiveKey("9055fa68-0450-4d04-ad74-93ef0558e4cc");
	public static final CaseInsensitiveKey component_abc381defd1a = new CaseInsensitiveKey("f6b5a702-107f-42b2-b594-abc381defd1a");
	public static final CaseInsensitiveKey component_a0a88271d6b2 = new CaseInsensitiveKey("e093bd3a-d811-4a38-9a81-a0a88271d6b2");
	public static final CaseInsensitiveKey component_3b9b3a5d32a9 = new CaseInsensitiveKey("7dd1997f-71d2-4f0c-b5b6-3b9b3a5d32a9");
	public static final CaseInsensitiveKey component_cbbebecf31b5 = new CaseInsensitiveKey("e6a549f9-6020-4bff-9697-cbbebecf31b5");
	/**
	 * component_ce1a8e349758 and component_ce1a8e349757 in the third block share all but their
	 * last character, so they wrap different strings and are separate keys; copy the field name
	 * with care when referring to either.
	 */
	public static final CaseInsensitiveKey component_ce1a8e349758 = new CaseInsensitiveKey("7e9f0729-5210-4c80-b455-ce1a8e349758");
	public static final CaseInsensitiveKey component_13b32d169074 = new CaseInsensitiveKey("db42bd37-0715-4910-a21f-13b32d169074");
	public static final CaseInsensitiveKey component_d6cf0d8faac8 = new CaseInsensitiveKey("8a676a44-9cc5-43ef-957c-d6cf0d8faac8");
	public static final CaseInsensitiveKey component_cca8b299eee6 = new CaseInsensitiveKey("ede3eeb1-3245-4c48-9065-cca8b299eee6");
	public static final CaseInsensitiveKey component_50644217029c = new CaseInsensitiveKey("345e0e4f-4a29-491a-b220-50644217029c");
	public static final CaseInsensitiveKey component_cd5b398b1b22 = new CaseInsensitiveKey("c5096df8-59b1-4d77-9e96-cd5b398b1b22");
	public static final CaseInsensitiveKey component_e6bc49128e52 = new CaseInsensitiveKey("404b34ab-a0d3-48b0-b409-e6bc49128e52");
	public static final CaseInsensitiveKey component_3e49079e8add = new CaseInsensitiveKey("756da343-7fd0-4725-a3f1-3e49079e8add");
	public static final CaseInsensitiveKey component_ebbc84be19a6 = new CaseInsensitiveKey("3e554eea-8ade-4546-8332-ebbc84be19a6");
	public static final CaseInsensitiveKey component_6d713ccb5b3e = new CaseInsensitiveKey("ce49daa4-eee1-4cae-85d5-6d713ccb5b3e");
	public static final CaseInsensitiveKey component_b44e2db6195b = new CaseInsensitiveKey("3afb6d58-4fa4-445a-8b3d-b44e2db6195b");
	public static final CaseInsensitiveKey component_923bb7c7f7b5 = new CaseInsensitiveKey("32a9d124-f8a5-4264-85f0-923bb7c7f7b5");
	public static final CaseInsensitiveKey component_e7b5fbcf1a8e = new CaseInsensitiveKey("be139879-70bc-4a2e-88a1-e7b5fbcf1a8e");
	/**
	 * Last key of the second block, reached as componentIdUpperZ.
	 */
	public static final CaseInsensitiveKey component_af9bfe648249 = new CaseInsensitiveKey("16da9209-0a70-4c70-a004-af9bfe648249");

	/**
	 * Third block of 14 keys; each has exactly one alias among componentIdLowerA0 to
	 * componentIdLowerN0, in declaration order.
	 */
	public static final CaseInsensitiveKey component_7005f8a60f44 = new CaseInsensitiveKey("80a065d4-4fbf-4324-ac69-7005f8a60f44");
	/**
	 * Aliased as componentIdLowerB0; its UUID differs from that of componentIdUpperM's key only in
	 * the final character.
	 */
	public static final CaseInsensitiveKey component_ce1a8e349757 = new CaseInsensitiveKey("7e9f0729-5210-4c80-b455-ce1a8e349757");
	public static final CaseInsensitiveKey component_1c07de24962d = new CaseInsensitiveKey("a4fdc838-ef20-437d-b9c1-1c07de24962d");
	public static final CaseInsensitiveKey component_2cf440797187 = new CaseInsensitiveKey("f6ac5a6b-0213-403e-8a17-2cf440797187");
	public static final CaseInsensitiveKey component_486d32bab484 = new CaseInsensitiveKey("16232aa2-2f1e-4ac1-bcc4-486d32bab484");
	public static final CaseInsensitiveKey component_23d10981cf3e = new CaseInsensitiveKey("4b3350de-9e63-42b1-9b0e-23d10981cf3e");
	public static final CaseInsensitiveKey component_2644678fc660 = new CaseInsensitiveKey("082e4858-2bbb-40c5-bc0f-2644678fc660");
	public static final CaseInsensitiveKey component_1c4ce014392a = new CaseInsensitiveKey("5a504a99-c053-4742-9448-1c4ce014392a");
	public static final CaseInsensitiveKey component_e873e74f73ca = new CaseInsensitiveKey("9362bcbf-3994-49ca-8fe8-e873e74f73ca");
	public static final CaseInsensitiveKey component_aa05f31788fc = new CaseInsensitiveKey("7a3b3f83-2075-4183-a6fd-aa05f31788fc");
	public static final CaseInsensitiveKey component_8419a62122db = new CaseInsensitiveKey("5176157c-1a39-458a-97d6-8419a62122db");
	public static final CaseInsensitiveKey component_7d12f89d3cdb = new CaseInsensitiveKey("5c619798-698b-4380-b0a1-7d12f89d3cdb");
	/**
	 * Aliased as componentIdLowerM0; its UUID matches that of component_0fb81a1e27ab
	 * (componentIdLowerQ) except for the final character, so the two are distinct keys.
	 */
	public static final CaseInsensitiveKey component_0fb81a1e27a2 = new CaseInsensitiveKey("3599d6d1-dd55-46ac-98b8-0fb81a1e27a2");
	/**
	 * The checklist part and questionnaire screens look this key up directly by its field name to
	 * find the question they pass to ChecklistHelper.updateDependentDates; it is also reachable as
	 * componentIdLowerN0 and shareText.
	 */
	public static final CaseInsensitiveKey component_e8ed51208b12 = new CaseInsensitiveKey("138d9b15-0fc4-49eb-a166-e8ed51208b12");

	/**
	 * The names the checklist code reads the keys under: the i-th key above in declaration order.
	 */
	public static final CaseInsensitiveKey componentIdLowerA = component_9856e2cf526f;
	/**
	 * Each alias must come after the key it names. Static fields initialize in textual order, and
	 * a plain-name reference to a later static field is rejected as an illegal forward reference.
	 */
	public static final CaseInsensitiveKey componentIdLowerB = component_03b3ddc5f423;
	public static final CaseInsensitiveKey componentIdLowerC = component_29c994f22043;
	public static final CaseInsensitiveKey componentIdLowerD = component_bb7382d55a08;
	public static final CaseInsensitiveKey componentIdLowerE = component_bb6f9c58f8e5;
	public static final CaseInsensitiveKey componentIdLowerF = component_00ba818f07e5;
	public static final CaseInsensitiveKey componentIdLowerG = component_e84429cb0f2e;
	public static final CaseInsensitiveKey componentIdLowerH = component_c4272c17b5fd;
	public static final CaseInsensitiveKey componentIdLowerI = component_480683211404;
	public static final CaseInsensitiveKey componentIdLowerJ = component_818063c68235;
	public static final CaseInsensitiveKey componentIdLowerK = component_f537ab021aeb;
	public static final CaseInsensitiveKey componentIdLowerL = component_b552c65e2f3c;
	public static final CaseInsensitiveKey componentIdLowerM = component_52d2bc8d2db1;
	public static final CaseInsensitiveKey componentIdLowerN = component_47c6d559ace9;
	public static final CaseInsensitiveKey componentIdLowerO = component_e5fbca2be3d7;
	public static final CaseInsensitiveKey componentIdLowerP = component_ea22db10eb45;
	public static final CaseInsensitiveKey componentIdLowerQ = component_0fb81a1e27ab;
	public static final CaseInsensitiveKey componentIdLowerR = component_a5ce6dbc0d53;
	public static final CaseInsensitiveKey componentIdLowerS = component_7d569ea6ffe1;
	public static final CaseInsensitiveKey componentIdLowerT = component_9f129606c275;
	public static final CaseInsensitiveKey componentIdLowerU = component_ec17d0382862;
	public static final CaseInsensitiveKey componentIdLowerV = component_397a5e28dc65;
	public static final CaseInsensitiveKey componentIdLowerW = component_8839fe2730b6;
	public static final CaseInsensitiveKey componentIdLowerX = component_d7a099f8a703;
	public static final CaseInsensitiveKey componentIdLowerY = component_65f53caa0b1e;
	public static final CaseInsensitiveKey componentIdLowerZ = component_850b323f000a;
	/**
	 * Uppercase aliases start with the first key of the second block, component_5425e5deffa8, and
	 * follow that block line for line.
	 */
	public static final CaseInsensitiveKey componentIdUpperA = component_5425e5deffa8;
	public static final CaseInsensitiveKey componentIdUpperB = component_1228dec53fe1;
	public static final CaseInsensitiveKey componentIdUpperC = component_b09be63780d4;
	public static final CaseInsensitiveKey componentIdUpperD = component_b44da2775e8e;
	public static final CaseInsensitiveKey componentIdUpperE = component_337a90d522c9;
	public static final CaseInsensitiveKey componentIdUpperF = component_8cc37d535b91;
	public static final CaseInsensitiveKey componentIdUpperG = component_89c04850017b;
	public static final CaseInsensitiveKey componentIdUpperH = component_93ef0558e4cc;
	public static final CaseInsensitiveKey componentIdUpperI = component_abc381defd1a;
	public static final CaseInsensitiveKey componentIdUpperJ = component_a0a88271d6b2;
	public static final CaseInsensitiveKey componentIdUpperK = component_3b9b3a5d32a9;
	public static final CaseInsensitiveKey componentIdUpperL = component_cbbebecf31b5;
	public static final CaseInsensitiveKey componentIdUpperM = component_ce1a8e349758;
	public static final CaseInsensitiveKey componentIdUpperN = component_13b32d169074;
	public static final CaseInsensitiveKey componentIdUpperO = component_d6cf0d8faac8;
	public static final CaseInsensitiveKey componentIdUpperP = component_cca8b299eee6;
	public static final CaseInsensitiveKey componentIdUpperQ = component_50644217029c;
	public static final CaseInsensitiveKey componentIdUpperR = component_cd5b398b1b22;
	public static final CaseInsensitiveKey componentIdUpperS = component_e6bc49128e52;
	public static final CaseInsensitiveKey componentIdUpperT = component_3e49079e8add;
	public static final CaseInsensitiveKey componentIdUpperU = component_ebbc84be19a6;
	public static final CaseInsensitiveKey componentIdUpperV = component_6d713ccb5b3e;
	public static final CaseInsensitiveKey componentIdUpperW = component_b44e2db6195b;
	public static final CaseInsensitiveKey componentIdUpperX = component_923bb7c7f7b5;
	public static final CaseInsensitiveKey componentIdUpperY = component_e7b5fbcf1a8e;
	public static final CaseInsensitiveKey componentIdUpperZ = component_af9bfe648249;
	/**
	 * Aliases with a 0 suffix cover the third block in order, from component_7005f8a60f44 to
	 * component_e8ed51208b12.
	 */
	public static final CaseInsensitiveKey componentIdLowerA0 = component_7005f8a60f44;
	public static final CaseInsensitiveKey componentIdLowerB0 = component_ce1a8e349757;
	public static final CaseInsensitiveKey componentIdLowerC0 = component_1c07de24962d;
	public static final CaseInsensitiveKey componentIdLowerD0 = component_2cf440797187;
	public static final CaseInsensitiveKey componentIdLowerE0 = component_486d32bab484;
	public static final CaseInsensitiveKey componentIdLowerF0 = component_23d10981cf3e;
	public static final CaseInsensitiveKey componentIdLowerG0 = component_2644678fc660;
	public static final CaseInsensitiveKey componentIdLowerH0 = component_1c4ce014392a;
	public static final CaseInsensitiveKey componentIdLowerI0 = component_e873e74f73ca;
	public static final CaseInsensitiveKey componentIdLowerJ0 = component_aa05f31788fc;
	public static final CaseInsensitiveKey componentIdLowerK0 = component_8419a62122db;
	public static final CaseInsensitiveKey componentIdLowerL0 = component_7d12f89d3cdb;
	/**
	 * Aliases component_0fb81a1e27a2, not component_0fb81a1e27ab, which is componentIdLowerQ.
	 */
	public static final CaseInsensitiveKey componentIdLowerM0 = component_0fb81a1e27a2;
	/**
	 * componentIdLowerN0 is assigned again to shareText below, so component_e8ed51208b12,
	 * componentIdLowerN0 and shareText all hold one object.
	 */
	public static final CaseInsensitiveKey componentIdLowerN0 = component_e8ed51208b12;
	/** The three contacts of the report (owner, operator, inspector), whose fifth part is the e-mail address. */
	public static final CaseInsensitiveKey primaryContact = componentIdLowerA;
	/**
	 * The contact aliases skip componentIdLowerB: primary is componentIdLowerA, secondary is
	 * componentIdLowerC and tertiary is componentIdLowerD, so component_03b3ddc5f423 is not one of
	 * them.
	 */
	public static final CaseInsensitiveKey secondaryContact = componentIdLowerC;
	/**
	 * Like the other aliases here, tertiaryContact resolves to an earlier alias that already
	 * points at a first-block key, so the chain ends at component_bb7382d55a08 without creating a
	 * new key.
	 */
	public static final CaseInsensitiveKey tertiaryContact = componentIdLowerD;
	/** The text of the e-mail that shares the report. */
	public static final CaseInsensitiveKey shareText = componentIdLowerN0;
}
