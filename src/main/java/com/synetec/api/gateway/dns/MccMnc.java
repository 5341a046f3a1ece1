/*
 * Maps a mobile country code to a lowercase country string through a fixed static table, and wraps
 * an MCC/MNC pair so callers can look up the country of the stored MCC. The table is filled once,
 * when the class is initialized, by the instance initializer of an anonymous HashMap subclass.
 * Both lookup methods read the table, and nothing in this class writes to it afterwards. The MNC
 * is only carried and returned; it plays no part in the country lookup.
 */
package com.synetec.api.gateway.dns;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds an MCC/MNC pair as boxed Integers, either of which may be null. The fields are set only by
 * the constructor and have no setters, so an instance keeps the values it was built with.
 */
public class MccMnc {

    /**
     * Key into mcc2country. A value with no entry, or null, makes isoCountryCode() return null.
     */
    private Integer mcc;
    /**
     * Kept only so getMnc() can return it; no lookup reads it.
     */
    private Integer mnc;

    /**
     * Stores both values as given, with no null or range checks, so invalid codes surface only as
     * a null from isoCountryCode().
     */
    public MccMnc(Integer mcc, Integer mnc) {
        this.mcc = mcc;
        this.mnc = mnc;
    }

    /**
     * Country table keyed by MCC, built once at class load by the nested initializer block. Each
     * put replaces any earlier value for the same key, so where a code is listed twice, the later
     * line is what lookups return. Several codes may share one string; for example, 404 and 405
     * both map to "in", and 234 and 235 both map to "uk".
     */
    private static final Map<Integer, String> mcc2country = new HashMap<Integer, String>() {
        {
            //Countries
            put(289, "ge");
            put(412, "af");
            put(276, "al");
            put(603, "dz");
            put(544, "as");
            put(213, "ad");
            put(631, "ao");
            put(365, "ai");
            put(344, "ag");
            put(722, "ar");
            put(283, "am");
            put(363, "aw");
            put(505, "au");
            put(232, "at");
            put(400, "az");
            put(364, "bs");
            put(426, "bh");
            put(470, "bd");
            put(342, "bb");
            put(257, "by");
            put(206, "be");
            put(702, "bz");
            put(616, "bj");
            put(350, "bm");
            put(402, "bt");
            put(736, "bo");
            put(218, "ba");
            put(652, "bw");
            put(724, "br");
            put(348, "vg");
            put(528, "bn");
            put(284, "bg");
            put(613, "bf");
            put(414, "mm");
            put(642, "bi");
            put(456, "kh");
            put(624, "cm");
            put(302, "ca");
            put(625, "cv");
            put(346, "ky");
            put(623, "cf");
            put(622, "td");
            put(730, "cl");
            put(460, "cn");
            put(732, "co");
            put(654, "km");
            put(630, "cd");
            put(629, "cg");
            put(548, "ck");
            put(712, "cr");
            put(219, "hr");
            put(368, "cu");
            put(280, "cy");
            put(230, "cz");
            put(238, "dk");
            put(638, "dj");
            put(366, "dm");
            put(370, "do");
            put(740, "ec");
            put(602, "eg");
            put(706, "sv");
            put(627, "gq");
            put(657, "er");
            put(248, "ee");
            put(636, "et");
            put(288, "fo");
            put(542, "fj");
            put(244, "fi");
            put(208, "fr");
            put(340, "fg");
            put(547, "pf");
            put(628, "ga");
            put(607, "gm");
            put(282, "ge");
            put(262, "de");
            put(620, "gh");
            put(266, "gi");
            put(202, "gr");
            put(290, "gl");
            put(352, "gd");
            put(310, "gu");
            put(704, "gt");
            put(611, "gn");
            put(632, "gw");
            put(738, "gy");
            put(372, "ht");
            put(708, "hn");
            put(454, "hk");
            put(216, "hu");
            put(274, "is");
            put(404, "in");
            put(405, "in");
            put(510, "id");
            put(432, "ir");
            put(418, "iq");
            put(272, "ie");
            put(425, "il");
            put(222, "it");
            put(612, "ci");
            put(338, "jm");
            put(440, "jp");
            put(441, "jp");
            put(416, "jo");
            put(401, "kz");
            put(639, "ke");
            put(545, "ki");
            put(467, "kp");
            put(450, "kr");
            put(419, "kw");
            put(437, "kg");
            put(457, "la");
            put(247, "lv");
            put(415, "lb");
            put(651, "ls");
            put(618, "lr");
            put(606, "ly");
            put(295, "li");
            put(246, "lt");
            put(270, "lu");
            put(455, "mo");
            put(294, "mk");
            put(646, "mg");
            put(650, "mw");
            put(502, "my");
            put(472, "mv");
            put(610, "ml");
            put(278, "mt");
            put(609, "mr");
            put(617, "mu");
            put(334, "mx");
            put(550, "fm");
            put(259, "md");
            put(212, "mc");
            put(428, "mn");
            put(354, "ms");
            put(604, "ma");
            put(643, "mz");
            put(649, "na");
            put(429, "np");
            put(204, "nl");
            put(362, "an");
            put(546, "nc");
            put(530, "nz");
            put(614, "ne");
            put(621, "ng");
            put(242, "no");
            put(422, "om");
            put(410, "pk");
            put(425, "ps");
            put(714, "pa");
            put(537, "pg");
            put(744, "py");
            put(716, "pe");
            put(515, "ph");
            put(260, "pl");
            put(268, "pt");
            put(427, "qa");
            put(647, "re");
            put(226, "ro");
            put(250, "ru");
            put(635, "rw");
            put(356, "kn");
            put(358, "lc");
            put(549, "ws");
            put(292, "sm");
            put(626, "st");
            put(901, "n/a");//国际卫星号码
            put(420, "sa");
            put(608, "sn");
            put(220, "rs");
            put(293, "si");
            put(540, "sb");
            put(637, "so");
            put(655, "za");
            put(214, "es");
            put(413, "lk");
            put(308, "pm");
            put(360, "vc");
            put(634, "sd");
            put(746, "sr");
            put(653, "sz");
            put(240, "se");
            put(228, "ch");
            put(417, "sy");
            put(466, "tw");
            put(436, "tk");
            put(640, "tz");
            put(520, "th");
            put(514, "tp");
            put(615, "tg");
            put(539, "to");
            put(374, "tt");
            put(605, "tn");
            put(286, "tr");
            put(438, "tm");
            put(641, "ug");
            put(255, "ua");
            put(424, "ae");
            put(234, "uk");
            put(235, "uk");
            put(310, "us");
            put(311, "us");
            put(316, "us");
            put(748, "uy");
            put(434, "uz");
            put(541, "vu");
            put(734, "ve");
            put(452, "vn");
            put(376, "vi");
            put(421, "ye");
            put(645, "zm");
            put(648, "zw");
        }
    };

    /**
     * Plain map lookup with no fallback. isoCountryCode(232) returns "at". A code with no entry,
     * such as 999, returns null instead of throwing, and so does a null argument, since
     * HashMap.get accepts a null key and none was put.
     */
    public static String isoCountryCode(Integer mcc) {
        return mcc2country.get(mcc);
    }

    /**
     * Delegates to the static lookup with this instance's MCC, so two instances with equal MCCs
     * and different MNCs give the same answer.
     */
    public String isoCountryCode() {
        return isoCountryCode(mcc);
    }

    /**
     * Returns the MCC as stored, which may be null if the constructor received null.
     */
    public Integer getMcc() {
        return mcc;
    }

    public Integer getMnc() {
        return mnc;
    }
}
