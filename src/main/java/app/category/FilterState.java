package app.category;

/**
 * Holds filter flags and the current selection.
 */
public final class FilterState {

    /** Supported selection kinds. */
    public enum Kind {
        SMALL,
        BIG,
        RUG,
        HANG,
        /**
         * NONE is the default for both Selection.kind and Params.kind.
         */
        NONE
    }

    /** Lightweight selection holder. */
    public static final class Selection {
        /** What kind of item is currently selected. */
        public Kind kind = Kind.NONE;
        /** Value for the selected item. */
        public String value = null;
    }

    /** Consolidated UI flags. */
    public static final class Params {
        public boolean active = false;
        public boolean valid = true;
        public Kind kind = Kind.NONE;
        public String target = null;
        public boolean snapped = false;

        public static final class Measures {
            public double posX;
            public double posY;
            public double posZ;
        }

        public static final class Labels {
            public String blockId;
            public String slotName;
        }

        /**
         * Created once. reset() mutates these objects in place, so references taken earlier stay
         * valid.
         */
        public Measures pose = new Measures();
        public Labels anchor = new Labels();

        public double bigZ;
        public double bigY;
        public double bigX;
        public double rugX;
        public double rugY;
        public int rugRot;
        public String hangSide;
        public double hangOffsetY;
        public double hangOffsetX;

        /** Resets all values to defaults. */
        public void reset() {
            // Restores the field initialiser values. The doubles return to 0, and
            // valid returns to true.
            active = false;
            valid = true;
            kind = Kind.NONE;
            target = null;
            snapped = false;

            pose.posX = 0;
            pose.posY = 0;
            pose.posZ = 0;

            anchor.blockId = null;
            anchor.slotName = null;

            bigZ = 0;
            bigY = 0;
            bigX = 0;
            rugX = 0;
            rugY = 0;

            rugRot = 0;
            hangSide = null;
            hangOffsetY = 0;
            hangOffsetX = 0;
        }
    }

    /**
     * Both objects are returned mutable, so every caller of the getters shares and edits the same
     * state.
     */
    private final Params activeDrag = new Params();
    private final Selection selection = new Selection();

    /** @return mutable active drag. */
    public Params getActiveDrag() { return activeDrag; }

    /** @return mutable selection (mode/value). */
    public Selection getSelection() { return selection; }

    /** Clears the selection and resets the active drag. */
    public void clearSelection() {
        // Clearing the selection also resets the active drag. setSelection leaves the active drag
        // untouched.
        selection.kind = Kind.NONE;
        selection.value = null;
        resetActiveDrag();
    }

    /** Resets the active drag to defaults. */
    public void resetActiveDrag() {
        activeDrag.reset();
    }

    /** Convenience setter for current selection. */
    public void setSelection(Kind kind, String value) {
        // Kind and value are stored as given, with no check that they agree.
        selection.kind = kind;
        selection.value = value;
    }
}
