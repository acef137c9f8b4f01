package app.collections;

/**
 * Array look-ups used by the voice coach to match the device language against its list.
 */
public final class ArrayExtensions {
    private ArrayExtensions() {
    }

    public static boolean contains(String[] array, String element) {
        return indexOf(array, element) >= 0;
    }

    /**
     * Index of the first element equal to the given one, or -1 when there is none.
     */
    public static int indexOf(String[] array, String element) {
        for (int i = 0; i < array.length; i++) {
            if (element == null ? array[i] == null : element.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }
}
