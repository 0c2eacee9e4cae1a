/*
 * Stand-in for Play Games' players client (play-services-games is not served). The player is the
 * signed-in Google account: its player id is derived from the account id.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        final String playerId = "g" + account.getId();
        // Complete at once here, whereas the real call fetches the player from Play Games and
        // finishes later.
        return Tasks.forResult(() -> playerId);
    }
}
