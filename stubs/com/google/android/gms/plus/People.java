/* Stand-in for Google Play services' Plus People API, which no registry serves: the people of
   the account a client connected with (see DeviceAccount). */
package com.google.android.gms.plus;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.DeviceAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.Collections;

/**
 * Answers from the client's DeviceAccount. loadVisible ignores pageToken and gives every visible
 * person in one result, where the real API pages them. The result is fixed when loadVisible is
 * called, not when setResultCallback is.
 */
public final class People {
    /** Loads the people visible to the connected account; pageToken is ignored (one page). */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        DeviceAccount a = DeviceAccount.of(client);
        LoadPeopleResult result = a == null
                ? new LoadPeopleResult(new Status(CommonStatusCodes.SIGN_IN_REQUIRED), new PersonBuffer(Collections.emptyList()))
                : a.visiblePeople == null
                ? new LoadPeopleResult(new Status(CommonStatusCodes.NETWORK_ERROR), new PersonBuffer(Collections.emptyList()))
                : new LoadPeopleResult(new Status(CommonStatusCodes.SUCCESS), new PersonBuffer(a.visiblePeople));
        return callback -> new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        DeviceAccount a = DeviceAccount.of(client);
        return a == null ? null : a.player;
    }

    public static final class LoadPeopleResult {
        private final Status status;
        private final PersonBuffer personBuffer;

        LoadPeopleResult(Status status, PersonBuffer personBuffer) {
            this.status = status;
            this.personBuffer = personBuffer;
        }

        public Status getStatus() {
            return status;
        }

        public PersonBuffer getPersonBuffer() {
            return personBuffer;
        }
    }
}
