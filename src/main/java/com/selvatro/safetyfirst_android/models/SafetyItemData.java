/*
 * Carries one safety item or accident form, or a list request, as plain strings plus a sync flag.
 * The Parcel constructor and writeToParcel move all thirty fields in one fixed order: twenty-nine
 * strings, then one byte for isSync. A field added to one of them must be added to the other at
 * the same place. Otherwise every later field is read from the wrong slot.
 */
package com.selvatro.safetyfirst_android.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the values of a safety item or accident form, and the filter of a list request. It is
 * passed to the API requests and the offline updates, and travels in a Bundle, so it is
 * Parcelable. It is never parsed from JSON.
 */
public class SafetyItemData implements Parcelable {

    /**
     * Builds an empty form: every string starts null and isSync starts false. SafetyItem differs,
     * because its constructor sets its sync flag to true.
     */
    public SafetyItemData(){
    }

    private String id;

    private String projectId;

    /**
     * Named remark and comment here, but remarks and comments on SafetyItem. Code that copies
     * between the two classes has to map each name by hand.
     */
    private String remark;

    private String remarkTitle;

    private String assignedTo;

    /**
     * Named dateCreated here but createdDate on SafetyItem. It is kept as the raw string the
     * caller gives.
     */
    private String dateCreated;

    /**
     * The naming runs the opposite way to SafetyItem. There getArea returns the id, but here
     * getArea returns the name and getAreaId returns the id. Deck and discipline follow the same
     * pattern.
     */
    private String areaId;

    /**
     * The area name; its id is in areaId.
     */
    private String area;

    private String deckId;

    /**
     * The deck name; its id is in deckId.
     */
    private String deck;

    private String disciplineId;

    /**
     * The discipline name; its id is in disciplineId.
     */
    private String discipline;

    private String safetyOwner;

    private String comment;

    private String status;

    private String dueDate;

    private String assignee;

    private String areaManager;

    /**
     * The accident description.
     */
    private String accident;

    /**
     * The accident type name; its id is in accidentTypeId.
     */
    private String accidentType;

    private String accidentTypeId;

    /**
     * The contractor name; its id is in contractorId.
     */
    private String contractor;

    private String contractorId;

    /**
     * Kept as a raw string; no date format is parsed or checked.
     */
    private String dateOfAccident;

    /**
     * Paging and list filter values. The list screens set them, but no request sends them.
     */
    private String length;

    private String start;

    private String shipId;

    private String filter;

    private String sort;

    /**
     * Travels through the Parcel as a single byte, 1 for true and 0 for false, because Parcel has
     * no plain boolean write or read.
     */
    private boolean isSync;

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SafetyItemData(Parcel in) {
        // Each string goes through readString, which returns null where writeString wrote null.
        // Fields that were never set therefore come back as null.
        id = in.readString();
        projectId = in.readString();
        remark = in.readString();
        remarkTitle = in.readString();
        assignedTo = in.readString();
        dateCreated = in.readString();
        areaId = in.readString();
        area = in.readString();
        deckId = in.readString();
        deck = in.readString();
        disciplineId = in.readString();
        discipline = in.readString();
        safetyOwner = in.readString();
        comment = in.readString();
        status = in.readString();
        dueDate = in.readString();
        assignee = in.readString();
        areaManager = in.readString();
        accident = in.readString();
        accidentType = in.readString();
        accidentTypeId = in.readString();
        contractor = in.readString();
        contractorId = in.readString();
        dateOfAccident = in.readString();
        length = in.readString();
        start = in.readString();
        shipId = in.readString();
        filter = in.readString();
        sort = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        isSync = in.readByte() != 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild objects from a Parcel, so it must
     * stay public, static and final.
     */
    public static final Creator<SafetyItemData> CREATOR = new Creator<SafetyItemData>() {
        @Override
        public SafetyItemData createFromParcel(Parcel in) {
            return new SafetyItemData(in);
        }

        @Override
        public SafetyItemData[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Android fills when it
            // unparcels an array of these objects.
            return new SafetyItemData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors; the only contents are strings and one
        // byte.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly. Suppose area were written before
        // areaId while the reading order stayed the same. The area name would then come back in
        // areaId and the id in area.
        dest.writeString(id);
        dest.writeString(projectId);
        dest.writeString(remark);
        dest.writeString(remarkTitle);
        dest.writeString(assignedTo);
        dest.writeString(dateCreated);
        dest.writeString(areaId);
        dest.writeString(area);
        dest.writeString(deckId);
        dest.writeString(deck);
        dest.writeString(disciplineId);
        dest.writeString(discipline);
        dest.writeString(safetyOwner);
        dest.writeString(comment);
        dest.writeString(status);
        dest.writeString(dueDate);
        dest.writeString(assignee);
        dest.writeString(areaManager);
        dest.writeString(accident);
        dest.writeString(accidentType);
        dest.writeString(accidentTypeId);
        dest.writeString(contractor);
        dest.writeString(contractorId);
        dest.writeString(dateOfAccident);
        dest.writeString(length);
        dest.writeString(start);
        dest.writeString(shipId);
        dest.writeString(filter);
        dest.writeString(sort);
        // The boolean is written last, after all twenty-nine strings, to match the final readByte.
        dest.writeByte((byte) (isSync ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemarkTitle() {
        return remarkTitle;
    }

    public void setRemarkTitle(String remarkTitle) {
        this.remarkTitle = remarkTitle;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDeckId() {
        return deckId;
    }

    public void setDeckId(String deckId) {
        this.deckId = deckId;
    }

    public String getDeck() {
        return deck;
    }

    public void setDeck(String deck) {
        this.deck = deck;
    }

    public String getDisciplineId() {
        return disciplineId;
    }

    public void setDisciplineId(String disciplineId) {
        this.disciplineId = disciplineId;
    }

    public String getDiscipline() {
        return discipline;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }

    public String getSafetyOwner() {
        return safetyOwner;
    }

    public void setSafetyOwner(String safetyOwner) {
        this.safetyOwner = safetyOwner;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getAreaManager() {
        return areaManager;
    }

    public void setAreaManager(String areaManager) {
        this.areaManager = areaManager;
    }

    public String getAccident() {
        return accident;
    }

    public void setAccident(String accident) {
        this.accident = accident;
    }

    public String getAccidentType() {
        return accidentType;
    }

    public void setAccidentType(String accidentType) {
        this.accidentType = accidentType;
    }

    public String getAccidentTypeId() {
        return accidentTypeId;
    }

    public void setAccidentTypeId(String accidentTypeId) {
        this.accidentTypeId = accidentTypeId;
    }

    public String getContractor() {
        return contractor;
    }

    public void setContractor(String contractor) {
        this.contractor = contractor;
    }

    public String getContractorId() {
        return contractorId;
    }

    public void setContractorId(String contractorId) {
        this.contractorId = contractorId;
    }

    public String getDateOfAccident() {
        return dateOfAccident;
    }

    public void setDateOfAccident(String dateOfAccident) {
        this.dateOfAccident = dateOfAccident;
    }

    /**
     * Values such as "20" are stored exactly as given, with no numeric check, and they still
     * travel in the Parcel.
     */
    public void setLength(String length) {
        this.length = length;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setShipId(String shipId) {
        this.shipId = shipId;
    }

    /**
     * Stored as one opaque string; this class does not parse or check it.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public boolean isSync() {
        return isSync;
    }

    /**
     * Only this setter and the Parcel constructor change the flag.
     */
    public void setSync(boolean sync) {
        isSync = sync;
    }
}
