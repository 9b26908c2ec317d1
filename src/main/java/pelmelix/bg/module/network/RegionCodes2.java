/*
 * Holds fixed code/name tables and hands out fresh lists built from them: a top-level region list,
 * one sub-list per region, a carrier list, and brand lists per carrier. The codes in provinces
 * select a citiesOf array through getCities, and the codes in carriers select a brand array
 * through getBrands. A caller therefore typically calls getAllProvinces, picks a code, then calls
 * getCities; or calls getCarries, picks a code, then calls getBrands. All state lives in public
 * static arrays built during class initialisation, with no instance state. An unknown or null code
 * yields null rather than an empty list, so every lookup result needs a null check.
 */
package pelmelix.bg.module.network;

import java.util.ArrayList;

/**
 * The shared arrays must not be modified; the getters return copies of their elements.
 */
final class RegionCodes2 {

    /**
     * Has 31 entries, and the trailing //N on each is its array index (0 to 30). The same N marks
     * the first entry of the matching citiesOf array. Codes are two digits through index 9 and
     * three digits after, and they are not consecutive: 25 is followed by 27. getAllProvinces
     * returns this array in this order, and each code here has exactly one branch in getCities.
     */
    static public CodeName[] provinces = new CodeName[] {

            new CodeName("10", "\u0f54\u0f7a\u0f0b\u0f45\u0f72\u0f44\u0f0b\u0f0d "), //0

            new CodeName("20", "\u0f40\u0f7c\u0f44\u0f0b\u0f4f\u0f74\u0f44\u0f0d"), //1
            new CodeName("21", "\u0f67\u0fb2\u0f44\u0f0b\u0f67\u0f60\u0f7a\u0f0d "), //2
            new CodeName("22", "\u0f50\u0f7a\u0f53\u0f0b\u0f45\u0f72\u0f53\u0f0d "), //3
            new CodeName("23", "\u0f41\u0fb2\u0f74\u0f44\u0f0b\u0f46\u0f72\u0f44\u0f0d "), //4
            new CodeName("24", "\u0f63\u0f7a\u0f60\u0f7c\u0f0b\u0f49\u0f72\u0f53\u0f0d  "), //5
            new CodeName("25", "\u0f45\u0f44\u0f0b\u0f66\u0f74\u0f60\u0f74\u0f0d "), //6
            new CodeName("27", "\u0f67\u0f74\u0f60\u0f74\u0f0b\u0f54\u0f7a\u0f0d  "), //7
            new CodeName("28", "\u0f66\u0f72\u0f0b\u0f41\u0fb2\u0f7c\u0f53\u0f0d "), //8
            new CodeName("29", "\u0f67\u0fb2\u0f60\u0f53\u0f0b\u0f5e\u0f72\u0f0d "), //9
            new CodeName("311", "\u0f67\u0f7c\u0f0b\u0f54\u0f7a\u0f0d "), //10
            new CodeName("351", "\u0f67\u0fb2\u0f53\u0f0b\u0f5e\u0f72\u0f0d "), //11
            new CodeName("371", "\u0f67\u0f7c\u0f0b\u0f53\u0f53\u0f0d "), //12
            new CodeName("431", "\u0f45\u0f72\u0f0b\u0f63\u0f72\u0f53\u0f0d "), //13
            new CodeName("451", "\u0f67\u0f7a\u0f0b\u0f63\u0f74\u0f44\u0f0b\u0f45\u0f44\u0f0d "), //14
            new CodeName("471", "\u0f53\u0f44\u0f0b\u0f66\u0f7c\u0f42\u0f0d"), //15
            new CodeName("531", "\u0f67\u0fb2\u0f53\u0f0b\u0f4f\u0f74\u0f44\u0f0d "), //16
            new CodeName("551", "\u0f68\u0f53\u0f0b\u0f67\u0f74\u0f60\u0f7a\u0f0d "), //17
            new CodeName("571", "\u0f40\u0fb2\u0f7a\u0f0b\u0f45\u0f44\u0f0d "), //18
            new CodeName("591", "\u0f67\u0fa5\u0f74\u0f0b\u0f45\u0f53\u0f0d "), //19
            new CodeName("731", "\u0f67\u0f74\u0f60\u0f74\u0f0b\u0f53\u0f53\u0f0d "), //20
            new CodeName("771", "\u0f40\u0f7c\u0f44\u0f0b\u0f5e\u0f72\u0f0d "), //21
            new CodeName("791", "\u0f45\u0f44\u0f0b\u0f5e\u0f72\u0f0d "), //22
            new CodeName("851", "\u0f40\u0f74\u0f60\u0f7a\u0f0b\u0f40\u0fb2\u0f7c\u0f60\u0f74\u0f0d "), //23
            new CodeName("871", "\u0f61\u0f74\u0f53\u0f0b\u0f53\u0f53\u0f0d "), //24
            new CodeName("891", "\u0f56\u0f7c\u0f51\u0f0b\u0f63\u0f97\u0f7c\u0f44\u0f66\u0f0d "), //25
            new CodeName("898", "\u0f67\u0f60\u0f7a\u0f0b\u0f53\u0f53\u0f0d "), //26
            new CodeName("931", "\u0f40\u0f53\u0f0b\u0f66\u0f74\u0f60\u0f74\u0f0d  "), //27
            new CodeName("951", "\u0f49\u0f72\u0f44\u0f0b\u0f5e\u0f0d"), //28
            new CodeName("971", "\u0f58\u0f5a\u0f7c\u0f0b\u0f66\u0f94\u0f7c\u0f53\u0f0d"), //29
            new CodeName("991", "\u0f64\u0f72\u0f53\u0f0b\u0f45\u0f44\u0f0d ") //30
    };

    /**
     * Has a single entry whose code and name string are identical to provinces[0], so
     * getCities("10") returns a one-element list. The trailing comma is legal Java and adds no
     * element.
     */
    static public CodeName[] citiesOf10 = new CodeName[] {
            new CodeName("10", "\u0f54\u0f7a\u0f0b\u0f45\u0f72\u0f44\u0f0b\u0f0d "),
    };

    /**
     * Has 21 entries. As in every citiesOf array, the first entry reuses the parent's code, but
     * here its name string differs from that of provinces[1]. The remaining codes are three digits
     * in no sorted order (755, 756, 769, 760, …, 660, 662). The order is harmless for lookup,
     * because getCities matches only the parent code and returns entries in array order.
     */
    static public CodeName[] citiesOf20 = new CodeName[] {

            new CodeName("20", "\u0f40\u0f7c\u0f44\u0f0b\u0f40\u0fb2\u0f72\u0f42\u0f0d "), //1
            new CodeName("755", "\u0f67\u0fb2\u0f7a\u0f53\u0f0b\u0f40\u0fb2\u0f7a\u0f53\u0f0d "),
            new CodeName("756", "\u0f40\u0fb2\u0f74\u0f60\u0f74\u0f0b\u0f67\u0f60\u0f7a\u0f0d "),
            new CodeName("769", "\u0f4f\u0f74\u0f44\u0f0b\u0f5d\u0f53\u0f0d"),
            new CodeName("760", "\u0f40\u0fb2\u0f74\u0f44\u0f0b\u0f67\u0fb2\u0f53\u0f0d"),
            new CodeName("757", "\u0f67\u0fa5\u0f7c\u0f60\u0f7c\u0f0b\u0f67\u0fb2\u0f53\u0f0d"),
            new CodeName("660", "\u0f67\u0fb2\u0f53\u0f0b\u0f5d\u0f74\u0f60\u0f7a\u0f0d"),
            new CodeName("662", "\u0f61\u0f44\u0f0b\u0f45\u0f44\u0f0b\u0f0d"),
            new CodeName("754", "\u0f67\u0fb2\u0f53\u0f0b\u0f50\u0f7c\u0f60\u0f7c\u0f0d"),
            new CodeName("759", "\u0f40\u0fb2\u0f7a\u0f53\u0f0b\u0f45\u0f44\u0f0b\u0f0d "),
            new CodeName("753", "\u0f67\u0fb2\u0f66\u0f0b\u0f40\u0fb2\u0f60\u0f7c\u0f0d"),
            new CodeName("663", "\u0f67\u0fb2\u0f60\u0f7a\u0f0b\u0f61\u0f44\u0f0b\u0f0d"),
            new CodeName("668", "\u0f58\u0f60\u0f7c\u0f0b \u0f58\u0f72"),
            new CodeName("750", "\u0f45\u0f44\u0f0b\u0f58\u0f53\u0f0d"),
            new CodeName("751", "\u0f67\u0fb2\u0f60\u0f7c\u0f0b\u0f40\u0f7c\u0f53\u0f0d"),
            new CodeName("752", "\u0f67\u0f74\u0f66\u0f0b\u0f40\u0fb2\u0f60\u0f7c\u0f0d"),
            new CodeName("758", "\u0f40\u0fb2\u0f60\u0f7c\u0f0b\u0f46\u0f72\u0f44\u0f0b\u0f0d "),
            new CodeName("768", "\u0f42\u0fb2\u0f74\u0f60\u0f74\u0f0b\u0f40\u0fb2\u0f60\u0f7c\u0f0d"),
            new CodeName("766", "\u0f66\u0fa4\u0fb2\u0f72\u0f53\u0f0b\u0f60\u0f55\u0fb1\u0f7c\u0f0d "),
            new CodeName("762", "\u0f46\u0f74\u0f0b\u0f60\u0f42\u0f7c\u0f0d "),
            new CodeName("763", "\u0f46\u0f72\u0f53\u0f0b\u0f61\u0f7c\u0f53\u0f0d")
    };

    /**
     * Has a single entry, identical in code and name string to provinces[2].
     */
    static public CodeName[] citiesOf21 = new CodeName[] {

            new CodeName("21", "\u0f67\u0fb2\u0f44\u0f0b\u0f67\u0f60\u0f7a\u0f0d "), //2

    };

    /**
     * Has a single entry, identical in code and name string to provinces[3].
     */
    static public CodeName[] citiesOf22 = new CodeName[] {

            new CodeName("22", "\u0f50\u0f7a\u0f53\u0f0b\u0f45\u0f72\u0f53\u0f0d "), //3
    };

    /**
     * Has a single entry, identical in code and name string to provinces[4].
     */
    static public CodeName[] citiesOf23 = new CodeName[] {

            new CodeName("23", "\u0f41\u0fb2\u0f74\u0f44\u0f0b\u0f46\u0f72\u0f44\u0f0d "), //4

    };

    /**
     * Has 14 entries. Child codes mix a 24x range (247, 245) with a 41x to 42x range (411 to 429),
     * so a child code need not share the parent code as a prefix.
     */
    static public CodeName[] citiesOf24 = new CodeName[] {

            new CodeName("24", "\u0f67\u0fb2\u0f72\u0f53\u0f0b\u0f61\u0f44\u0f0d"), //5
            new CodeName("247", "\u0f50\u0f7a\u0f0b\u0f63\u0f72\u0f44\u0f0b\u0f0d "),
            new CodeName("411", "\u0f4f\u0f0b\u0f63\u0f7a\u0f53\u0f0d "),
            new CodeName("412", "\u0f68\u0f53\u0f0b\u0f67\u0fb2\u0f53\u0f0d"),
            new CodeName("245", "\u0f67\u0fa5\u0f74\u0f0b\u0f67\u0fb2\u0f74\u0f53\u0f0d"),
            new CodeName("414", "\u0f56\u0fb7\u0f53\u0f0b\u0f64\u0f72\u0f60\u0f72\u0f0d"),
            new CodeName("415", "\u0f4f\u0f53\u0f0b\u0f4f\u0f74\u0f44\u0f0b\u0f0d"),
            new CodeName("416", "\u0f45\u0f72\u0f53\u0f0b\u0f40\u0fb2\u0f7c\u0f60\u0f74\u0f0b\u0f5e\u0f7a\u0f66\u0f0b\u0f54\u0f0d "),
            new CodeName("417", "\u0f61\u0f72\u0f44\u0f0b\u0f41\u0f60\u0f74\u0f0d"),
            new CodeName("418", "\u0f67\u0fa5\u0f74\u0f60\u0f74\u0f0b\u0f64\u0f72\u0f53\u0f0d "),
            new CodeName("419", "\u0f63\u0f7a\u0f60\u0f7c\u0f0b\u0f61\u0f44\u0f0b\u0f0d "),
            new CodeName("421", "\u0f49\u0f72\u0f0b\u0f42\u0f5e\u0f7c\u0f53\u0f0d "),
            new CodeName("427", "\u0f55\u0f7a\u0f53\u0f0b\u0f45\u0f72\u0f53\u0f0d "),
            new CodeName("429", "\u0f40\u0f0b\u0f56\u0f7a\u0f51\u0f0b\u0f42\u0fb3\u0f72\u0f44\u0f0b\u0f55\u0fb2\u0f53\u0f0d")
    };

    /**
     * Has 13 entries: the parent 25, then 510 to 519 with none skipped, then 523 and 527.
     */
    static public CodeName[] citiesOf25 = new CodeName[] {

            new CodeName("25", "\u0f53\u0f53\u0f0b\u0f45\u0f72\u0f53\u0f0d "), //6
            new CodeName("510", "\u0f5d\u0f74\u0f60\u0f74\u0f0b\u0f64\u0f72\u0f0d "),
            new CodeName("511", "\u0f40\u0fb2\u0f53\u0f0b\u0f45\u0f44\u0f0b\u0f0d"),
            new CodeName("512", "\u0f66\u0f74\u0f60\u0f74\u0f0b\u0f40\u0fb2\u0f72\u0f42\u0f0d "),
            new CodeName("513", "\u0f53\u0f53\u0f0b\u0f50\u0f74\u0f44\u0f0b\u0f0d"),
            new CodeName("514", "\u0f51\u0f56\u0fb1\u0f44\u0f0b\u0f40\u0fb2\u0f7c\u0f60\u0f74\u0f0b\u0f53\u0f66\u0f0b\u0f61\u0f72\u0f53\u0f0d "),
            new CodeName("515", "\u0f61\u0f53\u0f0b\u0f41\u0fb2\u0f72\u0f53\u0f0d "),
            new CodeName("516", "\u0f5e\u0f74\u0f66\u0f0b\u0f40\u0fb2\u0f7c\u0f60\u0f74\u0f0d"),
            new CodeName("517", "\u0f67\u0f7c\u0f60\u0f7a\u0f0b\u0f68\u0f53\u0f0d "),
            new CodeName("518", "\u0f63\u0f53\u0f0b\u0f61\u0f74\u0f53\u0f0b\u0f40\u0f44\u0f0b\u0f0d "),
            new CodeName("519", "\u0f41\u0fb2\u0f44\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("523", "\u0f50\u0f60\u0f7a\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("527", "\u0f66\u0f74\u0f60\u0f74\u0f0b\u0f46\u0f53\u0f0d ")

    };

    /**
     * Has 14 entries: the parent 27, then 710 to 719 in order, then 722, 724 and 728.
     */
    static public CodeName[] citiesOf27 = new CodeName[] {

            new CodeName("27", "\u0f5d\u0f74\u0f60\u0f74\u0f0b\u0f67\u0f53\u0f0d "), //7
            new CodeName("710", "\u0f64\u0f44\u0f0b\u0f61\u0f44\u0f0b\u0f0d "),
            new CodeName("711", "\u0f68\u0f7a\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("712", "\u0f64\u0f60\u0f7c\u0f0b\u0f40\u0f7a\u0f53\u0f0d "),
            new CodeName("713", "\u0f67\u0f7c\u0f44\u0f0b\u0f40\u0f44\u0f0b\u0f0d"),
            new CodeName("714", "\u0f67\u0f7c\u0f44\u0f0b\u0f67\u0fb2\u0f72\u0f0d"),
            new CodeName("715", "\u0f64\u0f53\u0f0b\u0f61\u0f72\u0f44\u0f0b\u0f0d "),
            new CodeName("716", "\u0f45\u0f72\u0f53\u0f0b\u0f40\u0fb2\u0f7c\u0f60\u0f74\u0f0d"),
            new CodeName("717", "\u0f51\u0f56\u0fb1\u0f72\u0f0b\u0f41\u0fb2\u0f44\u0f0b\u0f0d "),
            new CodeName("718", "\u0f68\u0f7a\u0f53\u0f0b\u0f67\u0fb2\u0f72\u0f60\u0f72\u0f0d"),
            new CodeName("719", "\u0f67\u0fb2\u0f7a\u0f0b\u0f61\u0f53\u0f0d"),
            new CodeName("722", "\u0f66\u0f74\u0f60\u0f7a\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("724", "\u0f45\u0f72\u0f53\u0f0b\u0f58\u0f53\u0f0d"),
            new CodeName("728", "\u0f45\u0f44\u0f0b\u0f67\u0f53\u0f0d")

    };

    /**
     * Has 21 entries: the parent 28, then 282 and 283, then codes from 812 to 839 with gaps (no
     * 814, 815, 819 to 824, 828 or 829).
     */
    static public CodeName[] citiesOf28 = new CodeName[] {

            new CodeName("28", "\u0f41\u0fb2\u0f7a\u0f44\u0f0b\u0f4f\u0f74\u0f60\u0f74\u0f0d "), //8
            new CodeName("282", "\u0f5e\u0f72\u0f56\u0f0b\u0f56\u0f64\u0f7a\u0f62\u0f0b\u0f49\u0f72\u0f53\u0f0b\u0f55\u0fb1\u0f7c\u0f42\u0f66\u0f0d "),
            new CodeName("283", "\u0f58\u0f60\u0f7a\u0f0b\u0f67\u0fb2\u0f53\u0f0d "),
            new CodeName("812", "\u0f42\u0f0b\u0f54\u0f74\u0f4e\u0f9c\u0fb7\u0f0d "),
            new CodeName("813", "\u0f59\u0f7a\u0f0b\u0f40\u0f74\u0f44\u0f0b\u0f0d "),
            new CodeName("816", "\u0f58\u0f53\u0f0b\u0f61\u0f44\u0f0b\u0f0d "),
            new CodeName("817", "\u0f53\u0f53\u0f0b\u0f41\u0fb2\u0f74\u0f44\u0f0b\u0f0d "),
            new CodeName("818", "\u0f4f\u0f71\u0f0b\u0f63\u0f60\u0f72\u0f0b\u0f41\u0f74\u0f63\u0f0d "),
            new CodeName("825", "\u0f66\u0f74\u0f60\u0f7a\u0f0b\u0f49\u0f72\u0f44\u0f0b\u0f0d "),
            new CodeName("826", "\u0f40\u0f7c\u0f44\u0f0b\u0f68\u0f53\u0f0d "),
            new CodeName("827", "\u0f54\u0f0b\u0f40\u0fb2\u0f74\u0f44\u0f0b\u0f0d "),
            new CodeName("830", "\u0f63\u0f74\u0f60\u0f74\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("831", "\u0f51\u0f56\u0fb1\u0f72\u0f0b\u0f54\u0f72\u0f44\u0f0b\u0f0d "),
            new CodeName("832", "\u0f53\u0f60\u0f7a\u0f0b\u0f45\u0f44\u0f0b\u0f0d "),
            new CodeName("833", "\u0f63\u0f7a\u0f0b\u0f67\u0fb2\u0f53\u0f0d "),
            new CodeName("834", "\u0f63\u0f7a\u0f60\u0f44\u0f0b\u0f67\u0fb2\u0f53\u0f0b\u0f51\u0f56\u0fb1\u0f72\u0f0b\u0f62\u0f72\u0f42\u0f66\u0f0b\u0f62\u0f44\u0f0b\u0f66\u0f90\u0fb1\u0f7c\u0f44\u0f0b\u0f41\u0f74\u0f63\u0f0d "),
            new CodeName("835", "\u0f42\u0f61\u0f62\u0f0b\u0f62\u0f94\u0f0b\u0f0d "),
            new CodeName("836", "\u0f51\u0f40\u0f62\u0f0b\u0f58\u0f5b\u0f7a\u0f66\u0f0b\u0f56\u0f7c\u0f51\u0f0b\u0f62\u0f72\u0f42\u0f66\u0f0b\u0f62\u0f44\u0f0b\u0f66\u0f90\u0fb1\u0f7c\u0f44\u0f0b\u0f41\u0f74\u0f63\u0f0d"),
            new CodeName("837", "\u0f51\u0f44\u0f0b\u0f46\u0f60\u0f44\u0f0b\u0f62\u0f72\u0f42\u0f66\u0f0b\u0f62\u0f44\u0f0b\u0f66\u0f90\u0fb1\u0f7c\u0f44\u0f0b\u0f41\u0f74\u0f63\u0f0d "),
            new CodeName("838", "\u0f51\u0f7a\u0f0b\u0f61\u0f44\u0f0b\u0f0d "),
            new CodeName("839", "\u0f51\u0f74\u0f0b\u0f42\u0f53\u0f58\u0f0b\u0f56\u0f51\u0f42\u0f0b\u0f46\u0f7c\u0f66\u0f0b\u0f63\u0f74\u0f42\u0f66\u0f0d ")

    };

    /**
     * Has 10 entries: the parent 29, then 293, 911 to 917, and 919.
     */
    static public CodeName[] citiesOf29 = new CodeName[] {

            new CodeName("29", "\u0f5e\u0f72\u0f0b\u0f68\u0f53\u0f0d "), //9
            new CodeName("293", "\u0f5e\u0f53\u0f0b\u0f51\u0f56\u0fb1\u0f44\u0f0d "),
            new CodeName("911", "\u0f61\u0f53\u0f0b\u0f68\u0f53\u0f0d "),
            new CodeName("912", "\u0f61\u0f74\u0f63\u0f0b\u0f63\u0f72\u0f53\u0f0d"),
            new CodeName("913", "\u0f5d\u0f60\u0f7a\u0f0b\u0f53\u0f53\u0f0d "),
            new CodeName("914", "\u0f67\u0fb2\u0f44\u0f0b\u0f63\u0f7c\u0f0d "),
            new CodeName("915", "\u0f41\u0f58\u0f66\u0f0b\u0f56\u0f51\u0f7a\u0f0d "),
            new CodeName("916", "\u0f67\u0f53\u0f0b\u0f40\u0fb2\u0f74\u0f44\u0f0b\u0f0d "),
            new CodeName("917", "\u0f54\u0f60\u0f7c\u0f0b\u0f45\u0f72\u0f0d "),
            new CodeName("919", "\u0f50\u0f74\u0f44\u0f0b\u0f41\u0fb2\u0f7c\u0f53\u0f0d ")

    };

    /**
     * Has 11 entries. The parent 311 comes before 310, which shows the parent row is placed first
     * even when its code is not the smallest. It is followed by 312 to 319 and then 335.
     */
    static public CodeName[] citiesOf311 = new CodeName[] {

            new CodeName("311", "\u0f67\u0fb2\u0f7a\u0f0b\u0f45\u0f60\u0f0b\u0f40\u0fb2\u0f7c\u0f44\u0f0b\u0f0d"), //10
            new CodeName("310", "\u0f67\u0f53\u0f0b\u0f4f\u0f53\u0f0d "),
            new CodeName("312", "\u0f54\u0f60\u0f7c\u0f0b\u0f4f\u0f7a\u0f53\u0f0d "),
            new CodeName("313", "\u0f40\u0fb2\u0f44\u0f0b\u0f45\u0f0b\u0f41\u0f60\u0f74\u0f0d "),
            new CodeName("314", "\u0f42\u0fb2\u0f44\u0f0b\u0f66\u0fa1\u0f7a\u0f7a\u0f0d"),
            new CodeName("315", "\u0f50\u0f44\u0f0b\u0f67\u0fb2\u0f53\u0f0d "),
            new CodeName("316", "\u0f63\u0f7a\u0f44\u0f0b\u0f67\u0fa5\u0f7a\u0f44\u0f0b\u0f0d "),
            new CodeName("317", "\u0f5a\u0f44\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("318", "\u0f67\u0f7a\u0f44\u0f0b\u0f67\u0fb2\u0f74\u0f60\u0f7a\u0f0d "),
            new CodeName("319", "\u0f64\u0f72\u0f44\u0f0b\u0f50\u0f60\u0f7a\u0f0d "),
            new CodeName("335", "\u0f46\u0f72\u0f53\u0f0b\u0f67\u0f7c\u0f44\u0f0b\u0f51\u0f60\u0f7c\u0f0d ")

    };
    /**
     * Has 11 entries: the parent 351, then 349 and 350, then 352 to 359.
     */
    static public CodeName[] citiesOf351 = new CodeName[] {

            new CodeName("351", "\u0f50\u0f7a\u0f0b\u0f61\u0f7c\u0f53\u0f0d "), //11
            new CodeName("349", "\u0f67\u0fb2\u0f7c\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("350", "\u0f64\u0f72\u0f53\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d"),
            new CodeName("352", "\u0f66\u0fa4\u0fb1\u0f72\u0f0b\u0f66\u0f99\u0f7c\u0f58\u0f66\u0f0b\u0f46\u0f7a\u0f53\u0f0b\u0f54\u0f7c\u0f0d "),
            new CodeName("353", "\u0f61\u0f44\u0f0b\u0f46\u0f7c\u0f53\u0f0d "),
            new CodeName("354", "\u0f45\u0f72\u0f0b\u0f40\u0fb2\u0f74\u0f44\u0f0b\u0f0d "),
            new CodeName("355", "\u0f41\u0fb2\u0f44\u0f0b\u0f40\u0fb2\u0f7a\u0f0d "),
            new CodeName("356", "\u0f45\u0f72\u0f0b\u0f41\u0fb2\u0f7a\u0f44\u0f0b\u0f0d "),
            new CodeName("357", "\u0f63\u0f72\u0f53\u0f0b\u0f67\u0fa5\u0f7a\u0f53\u0f0d "),
            new CodeName("358", "\u0f63\u0f74\u0f66\u0f0b\u0f63\u0f7a\u0f60\u0f44\u0f0b\u0f0d "),
            new CodeName("359", "\u0f61\u0f74\u0f53\u0f0b\u0f41\u0fb2\u0f7a\u0f44\u0f0b\u0f0d ")

    };

    /**
     * Has 17 entries: the parent 371, then 370, 372 to 379, 391 to 396, and 398. It is one of the
     * two largest sub-lists after citiesOf20 and citiesOf28.
     */
    static public CodeName[] citiesOf371 = new CodeName[] {

            new CodeName("371", "\u0f40\u0fb2\u0f7a\u0f44\u0f0b\u0f40\u0fb2\u0f7c\u0f60\u0f74\u0f0d "), //12
            new CodeName("370", "\u0f67\u0fb2\u0f44\u0f0b\u0f46\u0f72\u0f60\u0f74\u0f0d "),
            new CodeName("372", "\u0f68\u0f53\u0f0b\u0f61\u0f44\u0f0b\u0f0d "),
            new CodeName("373", "\u0f64\u0f72\u0f53\u0f0b\u0f64\u0f44\u0f0b\u0f0d "),
            new CodeName("374", "\u0f5e\u0f74\u0f66\u0f0b\u0f41\u0fb2\u0f44\u0f0b\u0f0d "),
            new CodeName("375", "\u0f55\u0f72\u0f44\u0f0b\u0f51\u0f72\u0f44\u0f0b\u0f67\u0fb2\u0f53\u0f0d "),
            new CodeName("376", "\u0f64\u0f72\u0f53\u0f0b\u0f61\u0f44\u0f0b\u0f0d "),
            new CodeName("377", "\u0f53\u0f53\u0f0b\u0f61\u0f44\u0f0b\u0f0d "),
            new CodeName("378", "\u0f67\u0fa5\u0f74\u0f44\u0f0d "),
            new CodeName("379", "\u0f63\u0f7c\u0f60\u0f7c\u0f0b\u0f61\u0f44\u0f0b\u0f0d"),
            new CodeName("391", "\u0f45\u0f60\u0f7c\u0f0b\u0f59\u0f7c\u0f0d  \u0f45\u0f72\u0f0b\u0f61\u0f7c\u0f53\u0f0d "),
            new CodeName("392", "\u0f67\u0f7a\u0f0b\u0f54\u0f72\u0f0d "),
            new CodeName("393", "\u0f55\u0f74\u0f60\u0f74\u0f0b\u0f61\u0f44\u0f0b\u0f0d "),
            new CodeName("394", "\u0f40\u0fb2\u0f60\u0f74\u0f0b\u0f41\u0f60\u0f74\u0f0d "),
            new CodeName("395", "\u0f63\u0f7c\u0f0b\u0f67\u0f7c\u0f0d "),
            new CodeName("396", "\u0f40\u0fb2\u0f74\u0f60\u0f74\u0f0b\u0f58\u0f0b\u0f4f\u0f53\u0f0d "),
            new CodeName("398", "\u0f66\u0f53\u0f0b\u0f58\u0f7c\u0f53\u0f0b\u0f64\u0f0d ")

    };

    /**
     * Has 9 entries: the parent 431 followed by 432 to 439, already ascending.
     */
    static public CodeName[] citiesOf431 = new CodeName[] {

            new CodeName("431", "\u0f41\u0fb2\u0f44\u0f0b\u0f41\u0fb2\u0f7c\u0f53\u0f0d "), //13
            new CodeName("432", "\u0f45\u0f72\u0f0b\u0f63\u0f72\u0f53\u0f0d "),
            new CodeName("433", "\u0f61\u0f53\u0f0b\u0f54\u0f53\u0f0b\u0f41\u0f7c\u0f0b\u0f62\u0f7a\u0f0b\u0f61\u0f0b\u0f62\u0f72\u0f42\u0f66\u0f0b\u0f62\u0f44\u0f0b\u0f66\u0f90\u0fb1\u0f7c\u0f44\u0f0b\u0f41\u0f74\u0f63\u0f0d "),
            new CodeName("434", "\u0f66\u0f72\u0f0b\u0f55\u0f72\u0f44\u0f0b\u0f0d "),
            new CodeName("435", "\u0f50\u0f74\u0f44\u0f0b\u0f67\u0f7c\u0f0d "),
            new CodeName("436", "\u0f54\u0f60\u0f7a\u0f0b\u0f41\u0fb2\u0f7a\u0f44\u0f0b\u0f0d "),
            new CodeName("437", "\u0f63\u0f7a\u0f60\u0f7c\u0f0b\u0f61\u0f7c\u0f53\u0f0d "),
            new CodeName("438", "\u0f66\u0f74\u0f44\u0f0b\u0f61\u0f7c\u0f53\u0f0d "),
            new CodeName("439", "\u0f54\u0f60\u0f7a\u0f0b\u0f67\u0fb2\u0f53\u0f0d ")

    };

    /**
     * Has 13 entries: the parent 451, then 452 to 459, then 464, 467, 468 and 469.
     */
    static public CodeName[] citiesOf451 = new CodeName[] {

            new CodeName("451", "\u0f67\u0f62\u0f0b\u0f54\u0f72\u0f53\u0f0d "), //14
            new CodeName("452", "\u0f46\u0f72\u0f0b\u0f46\u0f72\u0f0b\u0f67\u0f60\u0f62\u0f0d "),
            new CodeName("453", "\u0f58\u0f74\u0f0b\u0f4f\u0f53\u0f0b\u0f45\u0f44\u0f0b\u0f0d "),
            new CodeName("454", "\u0f45\u0f0b\u0f58\u0f74\u0f0b\u0f66\u0f72\u0f0d "),
            new CodeName("455", "\u0f66\u0f74\u0f60\u0f7a\u0f0b\u0f67\u0fad\u0f0d"),
            new CodeName("456", "\u0f53\u0f42\u0f0b\u0f46\u0f74\u0f0d "),
            new CodeName("457", "\u0f5e\u0f72\u0f44\u0f0b\u0f68\u0f53\u0f0b\u0f63\u0f72\u0f44\u0f0d "),
            new CodeName("458", "\u0f51\u0f56\u0fb1\u0f72\u0f0b\u0f41\u0fb2\u0f74\u0f53\u0f0d"),
            new CodeName("459", "\u0f62\u0f9f\u0f7a\u0f53\u0f0b\u0f60\u0f56\u0fb2\u0f7a\u0f63\u0f0d "),
            new CodeName("464", "\u0f46\u0f72\u0f0b\u0f50\u0f60\u0f7a\u0f0b\u0f67\u0f7c\u0f0d "),
            new CodeName("467", "\u0f45\u0f72\u0f0b\u0f64\u0f72\u0f0d "),
            new CodeName("468", "\u0f67\u0f7a\u0f0b\u0f40\u0f44\u0f0b\u0f0d "),
            new CodeName("469", "\u0f67\u0fb2\u0f7c\u0f44\u0f0b\u0f61\u0f0b\u0f67\u0fb2\u0f53\u0f0d ")

    };

    /**
     * Has 12 entries: the parent 471, then 470, 472 to 479, 482 and 483.
     */
    static public CodeName[] citiesOf471 = new CodeName[] {

            new CodeName("471", "\u0f67\u0f7c\u0f0b\u0f67\u0f72\u0f0b\u0f67\u0f7c\u0f0b\u0f50\u0f72\u0f0d "), //15
            new CodeName("470", "\u0f67\u0f74\u0f0b\u0f63\u0f74\u0f53\u0f0b\u0f54\u0f7a\u0f60\u0f62\u0f0d "),
            new CodeName("472", "\u0f58\u0f42\u0f7c\u0f0b\u0f51\u0f40\u0fb2\u0f72\u0f66\u0f0d "),
            new CodeName("473", "\u0f5d\u0f74\u0f60\u0f74\u0f0b\u0f67\u0f60\u0f7a\u0f0d "),
            new CodeName("474", "\u0f5d\u0f74\u0f60\u0f74\u0f0b\u0f63\u0f53\u0f0b\u0f41\u0fb2\u0f0b\u0f54\u0f74\u0f60\u0f74\u0f0d "),
            new CodeName("475", "\u0f50\u0f74\u0f44\u0f0b\u0f63\u0f7a\u0f60\u0f7c\u0f0d "),
            new CodeName("476", "\u0f41\u0fb2\u0f7a\u0f0b\u0f67\u0fa5\u0f7a\u0f44\u0f0b\u0f0d "),
            new CodeName("477", "\u0f68\u0f7a\u0f60\u0f62\u0f0b\u0f4f\u0f7c\u0f0b\u0f66\u0f72\u0f0d "),
            new CodeName("478", "\u0f54\u0f0b\u0f61\u0f53\u0f0b\u0f53\u0f60\u0f7c\u0f0b\u0f60\u0f62\u0f0d "),
            new CodeName("479", "\u0f64\u0f72\u0f0b\u0f63\u0f72\u0f53\u0f0b\u0f40\u0f7c\u0f0b\u0f63\u0f7a\u0f0b\u0f66\u0f0b\u0f41\u0f74\u0f63\u0f0d "),
            new CodeName("482", "\u0f64\u0f72\u0f44\u0f0b\u0f68\u0f53\u0f0b\u0f66\u0f0b\u0f41\u0f74\u0f63\u0f0d "),
            new CodeName("483", "\u0f68\u0f0b\u0f63\u0f0b\u0f67\u0fb2\u0f7a\u0f53\u0f0b\u0f66\u0f0b\u0f41\u0f74\u0f63\u0f0d ")

    };

    /**
     * Has 17 entries. Besides 530 to 546, it holds a 631 to 635 block whose prefix differs from
     * the parent's.
     */
    static public CodeName[] citiesOf531 = new CodeName[] {

            new CodeName("531", "\u0f45\u0f72\u0f53\u0f0b\u0f53\u0f53\u0f0d "), //16
            new CodeName("530", "\u0f67\u0f7c\u0f0b\u0f59\u0f7a\u0f0d "),
            new CodeName("532", "\u0f46\u0f72\u0f44\u0f0b\u0f4f\u0f60\u0f7c\u0f0d "),
            new CodeName("533", "\u0f59\u0f7a\u0f0b\u0f66\u0fa6\u0f7c\u0f0d "),
            new CodeName("534", "\u0f51\u0f7a\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("535", "\u0f61\u0f53\u0f0b\u0f50\u0f60\u0f7a\u0f0d "),
            new CodeName("536", "\u0f5d\u0f7a\u0f0b\u0f67\u0fa5\u0f7a\u0f44\u0f0b\u0f0d "),
            new CodeName("537", "\u0f45\u0f72\u0f0b\u0f49\u0f72\u0f53\u0f0d "),
            new CodeName("538", "\u0f50\u0f60\u0f7a\u0f0b\u0f68\u0f53\u0f0d "),
            new CodeName("539", "\u0f63\u0f72\u0f53\u0f0b\u0f51\u0f56\u0fb1\u0f72\u0f0d "),
            new CodeName("543", "\u0f54\u0f72\u0f53\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("546", "\u0f4f\u0f74\u0f44\u0f0b\u0f61\u0f72\u0f44\u0f0b\u0f0d "),
            new CodeName("631", "\u0f5d\u0f7a\u0f0b\u0f67\u0f60\u0f7a\u0f0d "),
            new CodeName("632", "\u0f5b\u0f60\u0f7c\u0f0b\u0f40\u0fb2\u0f7c\u0f44\u0f0b\u0f0d "),
            new CodeName("633", "\u0f49\u0f72\u0f0b\u0f60\u0f7c\u0f51\u0f0b\u0f55\u0f7c\u0f42\u0f0b\u0f61\u0f74\u0f53\u0f0d "),
            new CodeName("634", "\u0f63\u0f60\u0f7a\u0f0b\u0f5d\u0f74\u0f60\u0f74\u0f0d "),
            new CodeName("635", "\u0f63\u0f7a\u0f60\u0f7c\u0f0b\u0f41\u0fb2\u0f7a\u0f44\u0f0b\u0f0d ")

    };

    /**
     * Has 16 entries: the parent 551, then 550, 552 to 559, and 561 to 566. Entries 554 and 561
     * carry the same name string, so within a list only the code tells entries apart.
     */
    static public CodeName[] citiesOf551 = new CodeName[] {

            new CodeName("551", "\u0f67\u0f72\u0f0b\u0f67\u0fa5\u0f7a\u0f0d "), //17
            new CodeName("550", "\u0f41\u0fb2\u0f74\u0f60\u0f74\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("552", "\u0f54\u0f7a\u0f44\u0f0b\u0f54\u0f74\u0f60\u0f74\u0f0d "),
            new CodeName("553", "\u0f5d\u0f74\u0f60\u0f74\u0f0b\u0f67\u0f74\u0f60\u0f74\u0f0d "),
            new CodeName("554", "\u0f67\u0f7c\u0f60\u0f7a\u0f0b\u0f67\u0f7c\u0f0b\u0f46\u0f74\u0f0b\u0f56\u0f7c\u0f0b\u0f60\u0f72\u0f0d "),
            new CodeName("555", "\u0f58\u0f0b\u0f68\u0f53\u0f0b\u0f67\u0fb2\u0f53\u0f0d "),
            new CodeName("556", "\u0f68\u0f53\u0f0b\u0f46\u0f72\u0f44\u0f0b\u0f0d "),
            new CodeName("557", "\u0f66\u0f74\u0f60\u0f74\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("558", "\u0f67\u0fa5\u0f74\u0f60\u0f74\u0f0b\u0f61\u0f44\u0f0b\u0f0d   \u0f67\u0f60\u0f7c\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("559", "\u0f67\u0f7c\u0f44\u0f0b\u0f67\u0fb2\u0f53\u0f0d "),
            new CodeName("561", "\u0f67\u0f7c\u0f60\u0f7a\u0f0b\u0f67\u0f7c\u0f0b\u0f46\u0f74\u0f0b\u0f56\u0f7c\u0f0b\u0f60\u0f72\u0f0d "),
            new CodeName("562", "\u0f50\u0f74\u0f44\u0f0b\u0f63\u0f72\u0f53\u0f0d "),
            new CodeName("563", "\u0f64\u0f7c\u0f53\u0f0b\u0f41\u0fb2\u0f7a\u0f44\u0f0b\u0f0d "),
            new CodeName("564", "\u0f63\u0f7a\u0f60\u0f7c\u0f0b\u0f68\u0f53\u0f0d "),
            new CodeName("565", "\u0f67\u0f7c\u0f0d "),
            new CodeName("566", "\u0f41\u0fb2\u0f7a\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d ")

    };

    /**
     * Has 11 entries: the parent 571, then 570, and 572 to 580 in order.
     */
    static public CodeName[] citiesOf571 = new CodeName[] {

            new CodeName("571", "\u0f67\u0f44\u0f0b\u0f40\u0fb2\u0f7c\u0f60\u0f74\u0f0d "), //18
            new CodeName("570", "\u0f46\u0f74\u0f66\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("572", "\u0f67\u0f7c\u0f0b\u0f40\u0fb2\u0f7c\u0f60\u0f74\u0f0d "),
            new CodeName("573", "\u0f45\u0f0b\u0f64\u0f72\u0f44\u0f0b\u0f0d "),
            new CodeName("574", "\u0f49\u0f72\u0f44\u0f0b\u0f54\u0f7c\u0f0d "),
            new CodeName("575", "\u0f67\u0fb2\u0f60\u0f7c\u0f0b\u0f5e\u0f72\u0f44\u0f0d "),
            new CodeName("576", "\u0f50\u0f60\u0f7a\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("577", "\u0f5d\u0f7a\u0f53\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("578", "\u0f63\u0f72\u0f0b\u0f67\u0fb2\u0f74\u0f60\u0f7a\u0f0b\u0f46\u0f74\u0f0b\u0f56\u0f7c\u0f0d "),
            new CodeName("579", "\u0f45\u0f72\u0f53\u0f0b\u0f67\u0fad\u0f0d "),
            new CodeName("580", "\u0f40\u0fb2\u0f7c\u0f60\u0f74\u0f0b\u0f67\u0fb2\u0f53\u0f0d ")

    };

    /**
     * Has 9 entries: the parent 591 followed by 592 to 599.
     */
    static public CodeName[] citiesOf591 = new CodeName[] {

            new CodeName("591", "\u0f67\u0fa5\u0f74\u0f0b\u0f40\u0fb2\u0f72\u0f42\u0f0d "), //19
            new CodeName("592", "\u0f64\u0f0b\u0f58\u0f7c\u0f53\u0f0d "),
            new CodeName("593", "\u0f49\u0f72\u0f44\u0f0b\u0f51\u0f7a\u0f0d "),
            new CodeName("594", "\u0f55\u0f74\u0f60\u0f74\u0f0b\u0f50\u0f53\u0f0d "),
            new CodeName("595", "\u0f46\u0f7c\u0f53\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("596", "\u0f40\u0fb2\u0f44\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("597", "\u0f63\u0f74\u0f44\u0f0b\u0f61\u0f53\u0f0d "),
            new CodeName("598", "\u0f66\u0f53\u0f0b\u0f58\u0f72\u0f44\u0f0b\u0f0d "),
            new CodeName("599", "\u0f53\u0f53\u0f0b\u0f55\u0f72\u0f44\u0f0b\u0f0d ")

    };

    /**
     * Has 14 entries and is the only array here with four-digit codes (7312 and 7315). Codes must
     * therefore be handled as strings of varying length, not as fixed-width numbers. Several name
     * strings in this array end without the final mark the others share.
     */
    static public CodeName[] citiesOf731 = new CodeName[] {

            new CodeName("731", "\u0f41\u0fb2\u0f44\u0f0b\u0f67\u0fb2\u0f0b"), //20
            new CodeName("730", "\u0f61\u0f7c\u0f0b\u0f61\u0f44\u0f0b\u0f0d "),
            new CodeName("734", "\u0f67\u0f7a\u0f44\u0f0b\u0f61\u0f44\u0f0b\u0f0d "),
            new CodeName("735", "\u0f41\u0fb2\u0f7a\u0f53\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("736", "\u0f41\u0fb2\u0f44\u0f0b\u0f4f\u0f7a\u0f0b"),
            new CodeName("737", "\u0f51\u0f56\u0fb1\u0f72\u0f0b\u0f61\u0f44\u0f0b\u0f0d "),
            new CodeName("738", "\u0f53\u0f66\u0f0b\u0f50\u0f7c\u0f53\u0f0b\u0f4f\u0f7a\u0f0b\u0f63\u0f74\u0f60\u0f7c\u0f0b\u0f4f\u0f72\u0f60\u0f72\u0f0b"),
            new CodeName("739", "\u0f67\u0fb2\u0f60\u0f7c\u0f0b\u0f61\u0f44\u0f0b\u0f0d "),
            new CodeName("743", "\u0f64\u0f44\u0f0b\u0f64\u0f72\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("744", "\u0f40\u0fb2\u0f44\u0f0b\u0f45\u0f0b\u0f45\u0f7a\u0f0d "),
            new CodeName("745", "\u0f54\u0f60\u0f7a\u0f0b\u0f67\u0fad\u0f0b"),
            new CodeName("746", "\u0f61\u0f74\u0f44\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("7312", "\u0f40\u0fb2\u0f74\u0f60\u0f74\u0f0b\u0f40\u0fb2\u0f7c\u0f60\u0f74\u0f0d "),
            new CodeName("7315", "\u0f64\u0f44\u0f0b\u0f50\u0f53\u0f0d ")

    };

    /**
     * Has 10 entries: the parent 771, then 770, and 772 to 779.
     */
    static public CodeName[] citiesOf771 = new CodeName[] {

            new CodeName("771", "\u0f53\u0f53\u0f0b\u0f49\u0f72\u0f53\u0f0d \u0f61\u0f72\u0f51\u0f0b\u0f66\u0fa8\u0f7c\u0f53\u0f0b\u0f42\u0f61\u0f7c\u0f53\u0f0d "), //21
            new CodeName("770", "\u0f67\u0fa5\u0f7a\u0f44\u0f0b\u0f41\u0fb2\u0f7a\u0f44\u0f0b\u0f40\u0f44\u0f0b\u0f0d "),
            new CodeName("772", "\u0f63\u0f72\u0f60\u0f74\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d  \u0f63\u0f60\u0f7a\u0f0b\u0f54\u0f72\u0f53\u0f0d "),
            new CodeName("773", "\u0f40\u0f74\u0f60\u0f7a\u0f0b\u0f63\u0f72\u0f53\u0f0d "),
            new CodeName("774", "\u0f5d\u0f74\u0f60\u0f74\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d   \u0f67\u0f7c\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("775", "\u0f61\u0f74\u0f66\u0f0b\u0f63\u0f72\u0f53\u0f0d   \u0f40\u0f74\u0f60\u0f7a\u0f0b\u0f40\u0f44\u0f0b\u0f0d "),
            new CodeName("776", "\u0f54\u0f60\u0f7a\u0f0b\u0f66\u0f7a\u0f0d "),
            new CodeName("777", "\u0f46\u0f72\u0f53\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d "),
            new CodeName("778", "\u0f67\u0f7c\u0f0b\u0f41\u0fb2\u0f7a\u0f0d "),
            new CodeName("779", "\u0f51\u0f7a\u0f0b\u0f53\u0f72\u0f0d ")

    };

    /**
     * Has 11 entries. 701 sits between the parent 791 and 790, followed by 792 to 799.
     */
    static public CodeName[] citiesOf791 = new CodeName[] {

            new CodeName("791", "\u0f53\u0f53\u0f0b\u0f41\u0fb2\u0f44\u0f0b\u0f0d "), //22
            new CodeName("701", "\u0f51\u0f56\u0fb1\u0f72\u0f44\u0f0b\u0f50\u0f53\u0f0d "),
            new CodeName("790", "\u0f64\u0f72\u0f53\u0f0b\u0f61\u0f74\u0f66\u0f0d "),
            new CodeName("792", "\u0f45\u0f72\u0f60\u0f74\u0f0b\u0f45\u0f44\u0f0b"),
            new CodeName("793", "\u0f67\u0fb2\u0f44\u0f0b\u0f62\u0f60\u0f7c\u0f0b"),
            new CodeName("794", "\u0f67\u0fa5\u0f74\u0f60\u0f74\u0f0b\u0f40\u0fb2\u0f60\u0f74\u0f0d"),
            new CodeName("795", "\u0f51\u0f56\u0fb1\u0f72\u0f0b\u0f41\u0fb2\u0f74\u0f53\u0f0d "),
            new CodeName("796", "\u0f45\u0f72\u0f0b\u0f68\u0f53\u0f0d "),
            new CodeName("797", "\u0f40\u0fb2\u0f44\u0f0b\u0f40\u0fb2\u0f7c\u0f60\u0f74\u0f0b\u0f61\u0f72\u0f0d "),
            new CodeName("798", "\u0f45\u0f72\u0f44\u0f0b\u0f4f\u0f7a\u0f0b\u0f40\u0fb2\u0f7a\u0f53\u0f0b"),
            new CodeName("799", "\u0f55\u0f72\u0f44\u0f0b\u0f64\u0f44\u0f0b\u0f0d ")

    };

    /**
     * Has 9 entries, 851 to 859, already in ascending order with the parent first.
     */
    static public CodeName[] citiesOf851 = new CodeName[] {

            new CodeName("851", "\u0f40\u0f74\u0f60\u0f7a\u0f0b\u0f51\u0f56\u0fb1\u0f44\u0f0b\u0f53\u0f66\u0f0b"), //23
            new CodeName("852", "\u0f59\u0f74\u0f53\u0f0b\u0f51\u0f56\u0fb1\u0f72\u0f0d"),
            new CodeName("853", "\u0f68\u0f53\u0f0b\u0f67\u0fb2\u0f74\u0f53\u0f0d "),
            new CodeName("854", "\u0f4f\u0f74\u0f60\u0f74\u0f0b\u0f45\u0f74\u0f53\u0f0d "),
            new CodeName("855", "\u0f41\u0f60\u0f7a\u0f0b\u0f63\u0f72\u0f0d "),
            new CodeName("856", "\u0f50\u0f74\u0f44\u0f0b\u0f62\u0f7a\u0f53\u0f0d "),
            new CodeName("857", "\u0f54\u0f72\u0f0b\u0f45\u0f7a\u0f0d "),
            new CodeName("858", "\u0f63\u0f72\u0f60\u0f74\u0f0b\u0f55\u0f53\u0f0b\u0f67\u0fb2\u0f74\u0f60\u0f7a\u0f0b"),
            new CodeName("859", "\u0f64\u0f72\u0f44\u0f0b\u0f51\u0f56\u0fb1\u0f72\u0f0d ")

    };

    /**
     * Has 16 entries. The parent 871 is followed by 691 and 692, then 870, 872 to 879, and 883,
     * 886, 887 and 888.
     */
    static public CodeName[] citiesOf871 = new CodeName[] {

            new CodeName("871", "\u0f41\u0f74\u0f53\u0f0b\u0f58\u0f72\u0f44\u0f0b\u0f0d "), //24
            new CodeName("691", "\u0f64\u0f72\u0f0b\u0f67\u0fb2\u0f7c\u0f44\u0f0b\u0f66\u0fa6\u0f0b\u0f53\u0f0d "),
            new CodeName("692", "\u0f51\u0fb7\u0f0b\u0f67\u0f74\u0f44\u0f0b\u0f0d"),
            new CodeName("870", "\u0f40\u0fb2\u0f60\u0f7c\u0f0b\u0f50\u0f74\u0f44\u0f66\u0f0d"),
            new CodeName("872", "\u0f61\u0f44\u0f0b\u0f56\u0fb1\u0f7c\u0f53\u0f0d"),
            new CodeName("873", "\u0f67\u0f74\u0f44\u0f0b\u0f55\u0f7c\u0f0b\u0f67\u0f0b\u0f49\u0f72\u0f0b\u0f62\u0f72\u0f42\u0f66\u0f0b\u0f51\u0f56\u0fb1\u0f72\u0f0b\u0f62\u0f72\u0f42\u0f66\u0f0b\u0f62\u0f44\u0f0b\u0f66\u0f90\u0fb1\u0f7c\u0f44\u0f0b\u0f41\u0f74\u0f63\u0f0d "),
            new CodeName("874", "\u0f46\u0f74\u0f66\u0f0b\u0f45\u0f72\u0f53\u0f0d "),
            new CodeName("875", "\u0f54\u0f60\u0f7c\u0f0b\u0f67\u0fb2\u0f53\u0f0d "),
            new CodeName("876", "\u0f60\u0f74\u0f53\u0f0b\u0f67\u0fb2\u0f53\u0f0d"),
            new CodeName("877", "\u0f61\u0f74\u0f60\u0f7a\u0f0b\u0f5e\u0f72\u0f0d"),
            new CodeName("878", "\u0f42\u0fb2\u0f74\u0f60\u0f74\u0f0b\u0f5e\u0f74\u0f44\u0f0b\u0f0d"),
            new CodeName("879", "\u0f45\u0f72\u0f0b\u0f60\u0f62\u0f0d "),
            new CodeName("883", "\u0f63\u0f72\u0f53\u0f0b\u0f5a\u0f44\u0f0b\u0f0d"),
            new CodeName("886", "\u0f62\u0f92\u0fb1\u0f63\u0f0b\u0f58\u0f7c\u0f0b\u0f62\u0f94\u0f74\u0f63\u0f0b\u0f46\u0f74\u0f0d"),
            new CodeName("887", "\u0f56\u0f51\u0f7a\u0f0b\u0f46\u0f7a\u0f53\u0f0d"),
            new CodeName("888", "\u0f63\u0f72\u0f66\u0f0b\u0f45\u0f44\u0f0b\u0f0d")

    };

    /**
     * Has 7 entries, 891 to 897, in ascending order with the parent first.
     */
    static public CodeName[] citiesOf891 = new CodeName[] {

            new CodeName("891", "\u0f63\u0fb7\u0f0b\u0f66\u0f0d "), //25
            new CodeName("892", "\u0f42\u0f5e\u0f72\u0f66\u0f0b\u0f62\u0fa9\u0f7a\u0f0d "),
            new CodeName("893", "\u0f63\u0fb7\u0f7c\u0f0b\u0f41\u0f0d "),
            new CodeName("894", "\u0f49\u0f72\u0f44\u0f0b\u0f41\u0fb2\u0f72\u0f0d "),
            new CodeName("895", "\u0f46\u0f56\u0f0b\u0f58\u0f51\u0f7c\u0f0d "),
            new CodeName("896", "\u0f53\u0f42\u0f0b\u0f46\u0f74\u0f0d "),
            new CodeName("897", "\u0f58\u0f44\u0f60\u0f0b\u0f62\u0f72\u0f66\u0f0d ")

    };

    /**
     * Has a single entry, identical in code and name string to provinces[26], matching its //26
     * marker.
     */
    static public CodeName[] citiesOf898 = new CodeName[] {

            new CodeName("898", "\u0f67\u0f60\u0f7a\u0f0b\u0f53\u0f53\u0f0d "), //26

    };

    /**
     * Has 12 entries: the parent 931, then 930, 932 to 939, 941 and 943. The comma after the last
     * element is legal Java and adds no null element.
     */
    static public CodeName[] citiesOf931 = new CodeName[] {

            new CodeName("931", "\u0f63\u0f53\u0f0b\u0f42\u0fb2\u0f74\u0f0d "), //27
            new CodeName("930", "\u0f49\u0f72\u0f44\u0f0b\u0f5e\u0f0d "),
            new CodeName("932", "\u0f4f\u0f72\u0f44\u0f0b\u0f5e\u0f72\u0f0b\u0f66\u0f0d "),
            new CodeName("933", "\u0f55\u0f72\u0f53\u0f0b\u0f63\u0f44\u0f0b\u0f0d"),
            new CodeName("934", "\u0f46\u0f72\u0f53\u0f0b\u0f61\u0f44\u0f0b\u0f0d"),
            new CodeName("935", "    \u0f45\u0f72\u0f53\u0f0b\u0f41\u0fb2\u0f44\u0f0b\u0f0d \u0f5d\u0f74\u0f60\u0f74\u0f0b\u0f5d\u0f74\u0f60\u0f7a\u0f0d"),
            new CodeName("936", "\u0f40\u0fb2\u0f44\u0f0b\u0f61\u0f51\u0f0d"),
            new CodeName("937", "\u0f45\u0f72\u0f60\u0f74\u0f0b\u0f46\u0f7c\u0f53\u0f0b\u0f51\u0f44\u0f0b\u0f45\u0f0b\u0f61\u0f74\u0f66\u0f0b\u0f40\u0f7c\u0f53\u0f0b\u0f60\u0f42\u0f42\u0f0b\u0f66\u0f92\u0f7c\u0f0d "),
            new CodeName("938", "\u0f50\u0f53\u0f0b\u0f67\u0fb2\u0f74\u0f60\u0f74\u0f0d"),
            new CodeName("939", "\u0f63\u0f74\u0f44\u0f0b\u0f53\u0f53\u0f0d"),
            new CodeName("941", "\u0f40\u0f53\u0f0b\u0f63\u0fb7\u0f7c\u0f0b\u0f60\u0f72\u0f0d "),
            new CodeName("943", "\u0f51\u0f44\u0f74\u0f63\u0f0d "),

    };

    /**
     * Has 5 entries, 951 to 955, in ascending order.
     */
    static public CodeName[] citiesOf951 = new CodeName[] {

            new CodeName("951", "\u0f61\u0f72\u0f53\u0f0b\u0f41\u0fb2\u0f7c\u0f53\u0f0d"), //28
            new CodeName("952", "\u0f67\u0fb2\u0f72\u0f0b\u0f62\u0fab\u0f74\u0f66\u0f0b\u0f62\u0f72\u0f0d"),
            new CodeName("953", "\u0f61\u0f74\u0f60\u0f74\u0f0b\u0f40\u0fb2\u0f74\u0f44\u0f0b\u0f0d"),
            new CodeName("954", "\u0f40\u0f74\u0f60\u0f74\u0f0b\u0f61\u0f7c\u0f53\u0f0d"),
            new CodeName("955", "\u0f62\u0f92\u0fb1\u0f56\u0f0b\u0f66\u0fb2\u0f74\u0f44\u0f0b\u0f56\u0f62\u0f0b\u0f58\u0f0d ")

    };

    /**
     * Has 9 entries: the parent 971, then 970, 972 to 977, and 979.
     */
    static public CodeName[] citiesOf971 = new CodeName[] {

            new CodeName("971", "\u0f5f\u0f72\u0f0b\u0f63\u0f72\u0f44\u0f0d "), //29
            new CodeName("970", "\u0f58\u0f5a\u0f7c\u0f0b\u0f56\u0fb1\u0f44\u0f0b\u0f41\u0f74\u0f63\u0f0d "),
            new CodeName("972", "\u0f58\u0f5a\u0f7c\u0f0b\u0f64\u0f62\u0f0d "),
            new CodeName("973", "\u0f62\u0fa8\u0f0b\u0f63\u0fb7\u0f7c\u0f0d "),
            new CodeName("974", "\u0f67\u0f60\u0f7a\u0f0b\u0f53\u0f53\u0f0b\u0f41\u0f74\u0f63\u0f0d "),
            new CodeName("975", "\u0f58\u0f42\u0f7c\u0f0b\u0f63\u0f7c\u0f42\u0f0b\u0f41\u0f74\u0f63\u0f0d "),
            new CodeName("976", "\u0f61\u0f74\u0f63\u0f0b\u0f64\u0f74\u0f63\u0f0d "),
            new CodeName("977", "\u0f58\u0f5a\u0f7c\u0f0b\u0f53\u0f74\u0f56\u0f0b\u0f41\u0f74\u0f63\u0f0d "),
            new CodeName("979", "\u0f42\u0f7c\u0f62\u0f0b\u0f58\u0f7c\u0f0b\u0f60\u0f72\u0f0d ")

    };

    /**
     * Has 16 entries: the parent 991, then 901, 902, 903, 906, 908, 909, 990, and 992 to 999.
     */
    static public CodeName[] citiesOf991 = new CodeName[] {

            new CodeName("991", "\u0f5d\u0f74\u0f60\u0f74\u0f0b\u0f63\u0f74\u0f60\u0f74\u0f0b\u0f58\u0f74\u0f60\u0f74\u0f0b\u0f46\u0f72\u0f0d "), //30
            new CodeName("901", "\u0f50\u0f60\u0f0b\u0f41\u0fb2\u0f7a\u0f44\u0f0b\u0f0d"),
            new CodeName("902", "\u0f67\u0f60\u0f0b\u0f58\u0f7a\u0f0d"),
            new CodeName("903", "\u0f67\u0f7a\u0f60\u0f7a\u0f0b\u0f50\u0f53\u0f0d"),
            new CodeName("906", "\u0f68\u0f0b\u0f63\u0f7a\u0f60\u0f7a\u0f0b\u0f50\u0f7a\u0f0d"),
            new CodeName("908", "\u0f41\u0f7a\u0f0b\u0f40\u0fb2\u0f7c\u0f60\u0f7c\u0f0d"),
            new CodeName("909", "\u0f66\u0fa6\u0f7c\u0f0b\u0f63\u0f7a\u0f0d "),
            new CodeName("990", "\u0f41\u0fad\u0f7a\u0f0b\u0f63\u0f0b\u0f58\u0f60\u0f0b\u0f61\u0f7a\u0f0d"),
            new CodeName("992", "\u0f41\u0f74\u0f60\u0f7a\u0f0b\u0f50\u0f74\u0f53\u0f0d "),
            new CodeName("993", "\u0f67\u0fb2\u0f72\u0f0b\u0f67\u0f7a\u0f60\u0f7a\u0f0b\u0f62\u0fa9\u0f7a\u0f0d"),
            new CodeName("994", "\u0f41\u0fb2\u0f44\u0f0b\u0f45\u0f72\u0f0d"),
            new CodeName("995", "\u0f50\u0f74\u0f60\u0f74\u0f0b\u0f63\u0f74\u0f60\u0f74\u0f0b\u0f67\u0fa5\u0f53\u0f0d"),
            new CodeName("996", "\u0f41\u0f7c\u0f60\u0f74\u0f0b\u0f62\u0f0b\u0f63\u0f74\u0f0d \u0f54\u0f0b\u0f40\u0fb2\u0f74\u0f0d"),
            new CodeName("997", "\u0f68\u0f60\u0f0b\u0f41\u0f7a\u0f0b\u0f66\u0fb2\u0f74\u0f60\u0f74\u0f0d"),
            new CodeName("998", "\u0f41\u0fad\u0f60\u0f0b\u0f67\u0fb2\u0f7a\u0f53\u0f0d"),
            new CodeName("999", "\u0f61\u0f7c\u0f44\u0f0b\u0f53\u0f66\u0f0d ")

    };

    /**
     * Has 3 entries whose codes are uppercase words, not digits. They are the exact strings
     * getBrands compares against. This array order is both the order getCarries returns and the
     * order of the blocks in getAllBrands.
     */
    static public CodeName[] carriers = new CodeName[] {

            new CodeName("CMCC", "\u0f40\u0fb2\u0f74\u0f44\u0f0b\u0f42\u0f7c\u0f0b\u0f66\u0f92\u0f74\u0f63\u0f0b\u0f56\u0f51\u0f7a\u0f0d "),
            new CodeName("UNICOM", "\u0f40\u0fb2\u0f74\u0f44\u0f0b\u0f42\u0f7c\u0f0b\u0f60\u0f55\u0fb2\u0f72\u0f53\u0f0b\u0f60\u0f56\u0fb2\u0f7a\u0f63\u0f0d"),
            new CodeName("TELECOM", "\u0f40\u0fb2\u0f74\u0f44\u0f0b\u0f42\u0f7c\u0f0b\u0f42\u0fb3\u0f7c\u0f42\u0f0b\u0f60\u0f55\u0fb2\u0f72\u0f53\u0f0d ")

    };

    /**
     * Has 4 entries with five-digit codes, kept in the order 30001, 20000, 30000, 10000 rather
     * than sorted. getBrands and getAllBrands return them in that order.
     */
    static public CodeName[] cmccBrands = new CodeName[] {

            new CodeName("30001", "\u0f60\u0f42\u0f74\u0f63\u0f0b\u0f66\u0f90\u0fb1\u0f7c\u0f51\u0f0d4G"),
            new CodeName("20000", "\u0f60\u0f42\u0f74\u0f63\u0f0b\u0f5a\u0f7c\u0f62\u0f0b\u0f62\u0fa3\u0f58\u0f0b\u0f54\u0f0d "),
            new CodeName("30000", "\u0f40\u0fb2\u0f74\u0f44\u0f0b\u0f42\u0f7c\u0f62\u0f0b\u0f56\u0f66\u0f90\u0fb1\u0f7c\u0f51\u0f0d "),
            new CodeName("10000", "\u0f60\u0f5b\u0f58\u0f0b\u0f42\u0fb3\u0f72\u0f44\u0f0b\u0f56\u0f51\u0f7a\u0f0b\u0f62\u0f92\u0fb1\u0f74\u0f42 ")

    };

    /**
     * Has 3 entries (70001, 70000, 50000), which getBrands returns for the second carrier code.
     */
    static public CodeName[] unicomBrands = new CodeName[] {

            new CodeName("70001", "\u0f60\u0f55\u0fb2\u0f72\u0f53\u0f0b\u0f60\u0f56\u0fb2\u0f7a\u0f63\u0f0d4G"),
            new CodeName("70000", "\u0f60\u0f55\u0fb2\u0f72\u0f53\u0f0b\u0f60\u0f56\u0fb2\u0f7a\u0f63\u0f0d3G"),
            new CodeName("50000", "\u0f60\u0f55\u0fb2\u0f72\u0f53\u0f0b\u0f60\u0f56\u0fb2\u0f7a\u0f63\u0f0d 2G")

    };

    /**
     * Has 2 entries (60001, 60000). All nine brand codes across the three brand arrays are
     * distinct, so a brand code alone identifies its brand.
     */
    static public CodeName[] telecomBrands = new CodeName[] {

            new CodeName("60001", "\u0f42\u0fb3\u0f7c\u0f42\u0f0b\u0f60\u0f55\u0fb2\u0f72\u0f53\u0f0d4G"),
            new CodeName("60000", "\u0f42\u0fb3\u0f7c\u0f42\u0f0b\u0f60\u0f55\u0fb2\u0f72\u0f53\u0f0d3G\u0f51\u0f44\u0f0b2G")

    };

    /**
     * Builds a new ArrayList holding, in array order, one new CodeName per element made with
     * CodeName's one-argument constructor. A null array yields null, and an empty array yields an
     * empty list. Every public getter except getAllBrands goes through here, so a change to this
     * method changes all of them at once.
     */
    private static ArrayList<CodeName> copyToList(CodeName[] brands) {
        // Passing null through as null gives the same "no data" result as the unknown-code
        // branches of getBrands and getCities.
        if (brands == null)
            return null;

        ArrayList<CodeName> list = new ArrayList<CodeName>();
        // Iterates the array directly, so the list has exactly as many entries as the array,
        // including any repeated codes or names.
        for (CodeName brand : brands) {
            // Each list slot receives a newly constructed CodeName, not the array's own element.
            // Adding, removing or replacing list items therefore leaves the shared array
            // unchanged.
            list.add(new CodeName(brand));
        }
        return list;
    }

    /**
     * Concatenates the three brand arrays into one new list of 4 + 3 + 2 = 9 entries. Indices 0 to
     * 3 come from cmccBrands, 4 to 6 from unicomBrands, and 7 to 8 from telecomBrands. The entries
     * do not record their carrier; a caller can tell brands apart only by their distinct codes. It
     * copies element by element like copyToList but has no null branch, and on the shown arrays it
     * never returns null.
     */
    public static ArrayList<CodeName> getAllBrands() {
        ArrayList<CodeName> list = new ArrayList<CodeName>();
        // The order of these three loops fixes the index ranges above, and it follows the carriers
        // order. Reordering the loops shifts every position in the result.
        for (CodeName brand : cmccBrands) {
            list.add(new CodeName(brand));
        }
        for (CodeName brand : unicomBrands) {
            list.add(new CodeName(brand));
        }
        for (CodeName brand : telecomBrands) {
            list.add(new CodeName(brand));
        }
        return list;
    }

    /**
     * Returns all 31 entries of provinces in array order. Every code in the result is one of the
     * codes getCities tests, so passing any of them back to getCities gives a non-null list.
     */
    public static ArrayList<CodeName> getAllProvinces() {
        return copyToList(provinces);
    }

    /**
     * Maps a carrier code to a fresh copy of that carrier's brand array. Matching is exact and
     * case-sensitive. For example, "UNICOM" returns 3 entries in the order 70001, 70000, 50000,
     * while "Unicom", " UNICOM" or "" return null. The accepted strings are exactly the codes in
     * carriers, so a code taken from getCarries always finds its brands.
     */
    public static ArrayList<CodeName> getBrands(String carrierCode) {
        // Calling equals on the literal rather than on the argument lets a null carrierCode fall
        // through every test to the final return instead of throwing.
        if ("CMCC".equals(carrierCode)) {
            return copyToList(cmccBrands);
        } else if ("UNICOM".equals(carrierCode)) {
            return copyToList(unicomBrands);
        } else if ("TELECOM".equals(carrierCode)) {
            return copyToList(telecomBrands);
        }

        // Reached for null or any code outside the three tested. The result is null, not an empty
        // list, so callers must check it before iterating.
        return null;
    }

    /**
     * Returns the 3 carrier entries in the order of carriers. Their codes are the inputs getBrands
     * accepts.
     */
    public static ArrayList<CodeName> getCarries() {
        return copyToList(carriers);
    }

    /**
     * Chained exact, case-sensitive string comparisons pick one citiesOf array, and a fresh list
     * copy of it is returned. There are 31 branches, one for each provinces entry and in the same
     * order, so a miss costs all 31 comparisons. For example, getCities("731") returns 14 entries,
     * starting with 731 and ending with 7312 and 7315. getCities("26"), getCities(null) and a
     * child code such as getCities("755") all return null.
     */
    public static ArrayList<CodeName> getCities(String provinceCode) {
        // To add a region, add a provinces entry, a citiesOf array whose first entry reuses the
        // region code, and a matching branch here. A provinces code without a branch makes
        // getCities return null for a code that getAllProvinces hands out.
        if ("10".equals(provinceCode)) {
            return copyToList(citiesOf10);
        } else if ("20".equals(provinceCode)) {
            return copyToList(citiesOf20);
        } else if ("21".equals(provinceCode)) {
            return copyToList(citiesOf21);
        } else if ("22".equals(provinceCode)) {
            return copyToList(citiesOf22);
        } else if ("23".equals(provinceCode)) {
            return copyToList(citiesOf23);
        } else if ("24".equals(provinceCode)) {
            return copyToList(citiesOf24);
        } else if ("25".equals(provinceCode)) {
            return copyToList(citiesOf25);
        } else if ("27".equals(provinceCode)) {
            return copyToList(citiesOf27);
        } else if ("28".equals(provinceCode)) {
            return copyToList(citiesOf28);
        } else if ("29".equals(provinceCode)) {
            return copyToList(citiesOf29);
        } else if ("311".equals(provinceCode)) {
            return copyToList(citiesOf311);
        } else if ("351".equals(provinceCode)) {
            return copyToList(citiesOf351);
        } else if ("371".equals(provinceCode)) {
            return copyToList(citiesOf371);
        } else if ("431".equals(provinceCode)) {
            return copyToList(citiesOf431);
        } else if ("451".equals(provinceCode)) {
            return copyToList(citiesOf451);
        } else if ("471".equals(provinceCode)) {
            return copyToList(citiesOf471);
        } else if ("531".equals(provinceCode)) {
            return copyToList(citiesOf531);
        } else if ("551".equals(provinceCode)) {
            return copyToList(citiesOf551);
        } else if ("571".equals(provinceCode)) {
            return copyToList(citiesOf571);
        } else if ("591".equals(provinceCode)) {
            return copyToList(citiesOf591);
        } else if ("731".equals(provinceCode)) {
            return copyToList(citiesOf731);
        } else if ("771".equals(provinceCode)) {
            return copyToList(citiesOf771);
        } else if ("791".equals(provinceCode)) {
            return copyToList(citiesOf791);
        } else if ("851".equals(provinceCode)) {
            return copyToList(citiesOf851);
        } else if ("871".equals(provinceCode)) {
            return copyToList(citiesOf871);
        } else if ("891".equals(provinceCode)) {
            return copyToList(citiesOf891);
        } else if ("898".equals(provinceCode)) {
            return copyToList(citiesOf898);
        } else if ("931".equals(provinceCode)) {
            return copyToList(citiesOf931);
        } else if ("951".equals(provinceCode)) {
            return copyToList(citiesOf951);
        } else if ("971".equals(provinceCode)) {
            return copyToList(citiesOf971);
        } else if ("991".equals(provinceCode)) {
            return copyToList(citiesOf991);
        }

        // Reached for null, an empty string, any code not in provinces, or a code from inside a
        // sub-list. The caller gets null, not an empty list.
        return null;
    }
}
