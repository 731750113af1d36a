package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A discipline of a project, as received from JSON and stored by Realm. SafetyItem's discipline
 * column holds this id. The id "-1000" stands for "All".
 */
public class Discipline extends RealmObject {

    @PrimaryKey
    @SerializedName("id")
    private String id;

    /**
     * The display name; lists of disciplines are sorted on this column.
     */
    @SerializedName("discipline")
    private String discipline;

    /**
     * Added by DatabaseMigration step D; pickers query disciplines by this column.
     */
    @SerializedName("project_id")
    private String projectId;

    public String getId() {
        return id;
    }

    /**
     * Sets the id: a discipline has one id, so getId returns what this sets.
     */
    public void setDisciplineId(String disciplineId) {
        this.id = disciplineId;
    }

    public String getDiscipline() {
        return discipline;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }
}
