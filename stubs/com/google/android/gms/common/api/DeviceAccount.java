/* Stand-in for the device side of Google Play services' sign-in, a service not rebuilt here: a
   run signs a player in on the device (or out), or makes the API unavailable; GoogleApiClient
   connects to what is set. */
package com.google.android.gms.common.api;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public final class DeviceAccount {
    private static DeviceAccount signedIn;
    static boolean apiUnavailable;

    public final Person player;
    public final String email;
    public final List<Person> visiblePeople;

    private DeviceAccount(Person player, String email, List<Person> visiblePeople) {
        this.player = player;
        this.email = email;
        this.visiblePeople = visiblePeople;
    }

    /** A null id signs in an account with no profile; null visiblePeople fails their load. */
    public static void signIn(String id, String displayName, String email, List<Person> visiblePeople) {
        signedIn = new DeviceAccount(id == null ? null : new Person(id, displayName), email,
                visiblePeople == null ? null : new ArrayList<>(visiblePeople));
    }

    public static void signOut() {
        signedIn = null;
    }

    public static void setApiUnavailable(boolean unavailable) {
        apiUnavailable = unavailable;
    }

    static DeviceAccount signedIn() {
        return signedIn;
    }

    /** The account the client connected with; null while it is not connected. */
    public static DeviceAccount of(GoogleApiClient client) {
        return client.account;
    }
}
