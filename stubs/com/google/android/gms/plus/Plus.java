/* Stand-in for Google Play services' Plus entry point, which no registry serves: its API, scope,
   people and account calls, answered from the account a client connected with. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.DeviceAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("plus.login");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static final class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            DeviceAccount a = DeviceAccount.of(client);
            return a == null ? null : a.email;
        }
    }
}
