/*
 * Turns a User into the strings a user row displays.
 */
package com.sylario.competitions.competitionDetail.list.itemView;

import com.sylario.competitions.model.User;

public class UserListItemViewModel {
    private User user;

    public UserListItemViewModel(User user) {
        this.user = user;
    }

    public String name() {
        // Joins first and last name with one space, so "Ann" and "Lee" give "Ann Lee". A null part
        // appears as the text "null".
        return user.getFirstName() + " " + user.getLastName();
    }

    public String prize() {
        return user.getProfit();
    }

    public String place() {
        return user.getPosition();
    }

    public String image() {
        return user.getUserImage();
    }
}
