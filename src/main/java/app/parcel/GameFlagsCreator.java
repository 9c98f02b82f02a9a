/*
 * Rebuilds a zze from a Parcel in the SafeParcelable field format. validateObjectHeader reads the
 * object header and returns where the fields end. The loop then reads one field header at a time
 * and routes ids 1 through 10 to booleans. Unknown ids are skipped, so a parcel carrying extra
 * fields still parses, and ids that never appear leave their flag false. ensureAtEnd checks that
 * reading stopped exactly at the end of the object. newArray serves Parcelable array creation.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.games.internal.player.zze;

public final class GameFlagsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is an absolute data position, not a length, so the loop compares it with
        // dataPosition.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean firstFlag = false;
        boolean secondFlag = false;
        boolean thirdFlag = false;
        boolean fourthFlag = false;
        boolean fifthFlag = false;
        boolean sixthFlag = false;
        boolean seventhFlag = false;
        boolean eighthFlag = false;
        boolean ninthFlag = false;
        boolean tenthFlag = false;
        // Field order in the parcel doesn't matter because each header carries its id; an id that
        // appears twice keeps its last value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    firstFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 2:
                    secondFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    thirdFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    fourthFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    fifthFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    sixthFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 7:
                    seventhFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 8:
                    eighthFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    ninthFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 10:
                    tenthFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Skipping by the size in the header keeps the next readHeader aligned with
                    // the next field.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails with a parse error when the position isn't exactly end, for example when a field's
        // size ran past the object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Flags are passed in field-id order, so field 1 becomes the first argument.
        return new zze(firstFlag, secondFlag, thirdFlag, fourthFlag, fifthFlag, sixthFlag, seventhFlag, eighthFlag, ninthFlag, tenthFlag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zze[size];
    }
}
