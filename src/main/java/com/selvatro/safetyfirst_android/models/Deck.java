package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A deck of a project, as received from JSON and stored by Realm. The id "-99" stands for
 * "General" and "-1000" for "All".
 */
public class Deck extends RealmObject {

    @PrimaryKey
    @SerializedName("id")
    private String id;

    /**
     * Lists of decks are sorted on this column.
     */
    @SerializedName("deck_name")
    private String deckName;

    /**
     * The project the deck belongs to; pickers query decks by this column.
     */
    @SerializedName("project_id")
    private String projectId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The same field as setId: a deck has one id, so getId returns what this sets.
     */
    public void setDeckId(String deckId) {
        this.id = deckId;
    }

    public String getDeckName() {
        return deckName;
    }

    public void setDeckName(String deckName) {
        this.deckName = deckName;
    }
}
