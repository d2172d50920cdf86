// Stand-in for Google+ (com.google.android.gms.plus.model.people.Person): the signed-in user's profile.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();
}
