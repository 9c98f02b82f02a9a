package data;

/**
 * Boards of the countdown mode: the four corner colours of a 7 by 7 board each, separated by
 * commas, in the order GameUtils.createShuffledBoard reads them.
 */
public abstract class PuzzleData {
    public static final String[] BOARDS = {
            "#FA8770,#78EB52,#6CB5D9,#9E36B2",
            "#FAE570,#52EB94,#6E6CD9,#B23672",
            "#B1FA70,#52D9EB,#B86CD9,#B24F36",
            "#70FA8E,#5271EB,#D96CAF,#B2A436",
            "#70FAEC,#9C52EB,#D9746C,#6CB236",
            "#70AAFA,#EB52D1,#D9BE6C,#36B255",
            "#9570FA,#EB5269,#AAD96C,#36B2AA",
            "#F370FA,#EBA352,#6CD979,#3665B2",
            "#FA70A3,#CAEB52,#6CD9C3,#5B36B2",
            "#FA9C70,#61EB52,#6CA4D9,#B036B2",
            "#FAFA70,#52EBAB,#7E6CD9,#B2365F",
            "#9CFA70,#52C2EB,#C86CD9,#B26136",
            "#70FAA3,#525AEB,#D96C9F,#AEB236",
            "#70F3FA,#B352EB,#D9846C,#59B236",
            "#7095FA,#EB52BA,#D9CE6C,#36B268",
            "#AA70FA,#EB5252,#9AD96C,#36A8B2",
            "#FA70EC,#EBBA52,#6CD989,#3653B2",
            "#FA708E,#B3EB52,#6CD9D3,#6E36B2",
            "#FAB170,#52EB5A,#6C94D9,#B236A2",
            "#E5FA70,#52EBC2,#8F6CD9,#B2364C"
    };
}
