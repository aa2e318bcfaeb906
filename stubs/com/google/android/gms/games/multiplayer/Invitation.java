// Stand-in for Google Play Games' Invitation: an invitation id and who sent it, parcelable for intents.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike Play Games, where Invitation is an interface that also gives creation time, invitation
 * type, variant and participants, this stub is a plain class holding only the id and inviter.
 */
public class Invitation implements Parcelable {
    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        @Override
        public Invitation createFromParcel(Parcel source) {
            String invitationId = source.readString();
            Participant inviter = null;
            if (source.readInt() != 0) {
                inviter = new Participant(source.readString(), source.readString(), source.readInt() != 0);
            }
            return new Invitation(invitationId, inviter);
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };

    private final String invitationId;
    private final Participant inviter;

    public Invitation(String invitationId, Participant inviter) {
        this.invitationId = invitationId;
        this.inviter = inviter;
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invitationId);
        dest.writeInt(inviter != null ? 1 : 0);
        if (inviter != null) {
            dest.writeString(inviter.getParticipantId());
            dest.writeString(inviter.getDisplayName());
            dest.writeInt(inviter.isConnectedToRoom() ? 1 : 0);
        }
    }
}
