// Stand-in for Play Games' Invitation (com.google.android.gms.games.multiplayer), not served as a jar. Another
// player's invitation, kept by the service under its id; it travels in Bundles and Intents by that id.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class Invitation implements Parcelable {
    private static final Map<String, Invitation> SENT = new HashMap<>();
    private final String invitationId;
    private final Participant inviter;

    public Invitation(String invitationId, Participant inviter) {
        this.invitationId = invitationId;
        this.inviter = inviter;
        SENT.put(invitationId, this);
    }

    public static Invitation find(String invitationId) {
        return SENT.get(invitationId);
    }

    public String getInvitationId() {
        return invitationId;
    }

    public Participant getInviter() {
        return inviter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(invitationId);
    }

    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        public Invitation createFromParcel(Parcel in) {
            // An id not made in this process reads back as null here; Play Games parcels the whole
            // invitation.
            return find(in.readString());
        }

        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}
