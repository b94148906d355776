/*
 * Maps integer detection codes to named statuses and classifies them; `isInfected` holds for every
 * id above CLEAN except CLN, so DEFAULT also counts as infected. `valueOf` turns a nullable code
 * into a status.
 */
package com.brarilia.mavapi.protectionCloud

enum class DetectionStatus(val id: Int) {
    NOT_FOUND(-1),
    UNKNOWN(0),
    CLEAN(1),
    MALWARE(2),
    ADSPY(3),
    ADWARE(4),
    APPL(5),
    BAT(6),
    BDC(7),
    BDS(8),
    BOO(9),
    DDOS(10),
    DIAL(11),
    DOS(12),
    DR(13),
    EML(14),
    EXP(15),
    GAME(16),
    HTML(17),
    IRC(18),
    JAVA(19),
    JOKE(20),
    JS(21),
    KIT(22),
    LINUX(23),
    OSX(24),
    PERL(25),
    PFS(26),
    PHISH(27),
    PHP(28),
    RKIT(29),
    SPR(30),
    SWF(31),
    SYMBOS(32),
    TR(33),
    UNIX(34),
    VBS(35),
    W32(36),
    W64(37),
    WORM(38),
    W95(39),
    W2000(40),
    HEUR(41),
    PCK(42),
    ANDROID(43),
    HIDDENEXT(44),
    W2000M(45),
    W97M(46),
    PUA(47),
    CLN(48),
    VBA(49),
    DEFAULT(Int.MAX_VALUE);

    /**
     * If status is CLEAN
     */
    val isClean: Boolean
        get() = this == CLEAN

    /**
     * If status is infected
     */
    val isInfected: Boolean
        get() = id > CLEAN.id && this != CLN

    /**
     * If status is not found
     */
    val isNotFound: Boolean
        get() = this == NOT_FOUND

    companion object {

        fun valueOf(integer: Int?): DetectionStatus {
            if( integer == null ){
                return UNKNOWN
            }

            // Both 48 and any value below -1, such as -5, map to UNKNOWN, so `valueOf` never
            // returns CLN.
            if( integer == CLN.id || integer < NOT_FOUND.id ) {
                return UNKNOWN
            }

            // A linear search over all entries; an id that is not negative but matches no entry,
            // such as 60, falls back to DEFAULT.
            return values().firstOrNull { it.id == integer } ?: DEFAULT
        }
    }
}
