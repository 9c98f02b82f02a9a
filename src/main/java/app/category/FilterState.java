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
         * NONE is the default for both Selection.kind and Params.mode.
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
        public boolean visible = false;
        public boolean enabled = true;
        public Kind mode = Kind.NONE;
        public String title = null;
        public boolean hidden = false;

        public static final class Measures {
            public double width;
            public double height;
            public double depth;
        }

        public static final class Labels {
            public String primary;
            public String secondary;
        }

        /**
         * Created once. reset() mutates these objects in place, so references taken earlier stay
         * valid.
         */
        public Measures margins = new Measures();
        public Labels labels = new Labels();

        public double right;
        public double top;
        public double left;
        public double bottom;
        public double radius;
        public int count;
        public String caption;
        public double offset;
        public double scale;

        /** Resets all values to defaults. */
        public void reset() {
            // Restores the field initialiser values. Scale and the other doubles return to 0, and
            // enabled returns to true.
            visible = false;
            enabled = true;
            mode = Kind.NONE;
            title = null;
            hidden = false;

            margins.width = 0;
            margins.height = 0;
            margins.depth = 0;

            labels.primary = null;
            labels.secondary = null;

            right = 0;
            top = 0;
            left = 0;
            bottom = 0;
            radius = 0;

            count = 0;
            caption = null;
            offset = 0;
            scale = 0;
        }
    }

    /**
     * Both objects are returned mutable, so every caller of the getters shares and edits the same
     * state.
     */
    private final Params filters = new Params();
    private final Selection selection = new Selection();

    /** @return mutable filters. */
    public Params getFilters() { return filters; }

    /** @return mutable selection (mode/value). */
    public Selection getSelection() { return selection; }

    /** Clears the selection and resets the filters. */
    public void clearSelection() {
        // Clearing the selection also resets all filters. setSelection leaves the filters
        // untouched.
        selection.kind = Kind.NONE;
        selection.value = null;
        resetFilters();
    }

    /** Resets all filter flags to defaults. */
    public void resetFilters() {
        filters.reset();
    }

    /** Convenience setter for current selection. */
    public void setSelection(Kind kind, String value) {
        // Kind and value are stored as given, with no check that they agree.
        selection.kind = kind;
        selection.value = value;
    }
}
