/*
 * Models one discussion post with its author names, target resource, message, parent id, vote
 * count, sort order, follow and author flags, timestamps and avatar thumbnail. The post is filled
 * from JSON via the @Expose fields and passed between components as a Parcelable. Replies are kept
 * as a mutable list of child DiscussionAsset objects. They sit next to the public isTopLevel and
 * isExpanded flags, the highlight flag and the RatingState, none of which is @Expose'd or
 * parcelled, so they live only on the in-memory object. getDisplayName builds a short label from
 * the names, while getRateableType and getRatingState serve the Rateable interface.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;
import java.util.Objects;

@Api(params = "all=true", path = "discussions")
public class DiscussionAsset extends Asset implements Rateable {

    @Expose
    private int id;

    @Expose
    private int user_id;

    @Expose
    private boolean hlt_user;

    @Expose
    private int resource_id;

    @Expose
    private String resource_type;

    @Expose
    private String message;

    @Expose
    private String path;

    @Expose
    private Integer parent_id;

    @Expose
    private int vote_count;

    @Expose
    private int sort_order;

    @Expose
    private String user_first_name;

    @Expose
    private String user_last_name;

    /**
     * Not exposed to JSON and not parcelled, so it is false on every deserialized or unparcelled
     * instance until code sets it.
     */
    public boolean isTopLevel;

    public boolean isExpanded;

    @Expose
    private boolean following;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    @Expose
    private String avatar_thumb_url;

    private @NonNull RatingState ratingState = new RatingState();

    private boolean isHighlighted;

    /**
     * Child posts held in this list; they are not written to the Parcel, so an unparcelled
     * instance starts with an empty list.
     */
    public ArrayList<DiscussionAsset> replies = new ArrayList<>();

    public DiscussionAsset() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with booleans stored as 1 or 0
     * ints. No superclass state is read here.
     */
    private DiscussionAsset(Parcel in) {
        this.id = in.readInt();
        this.user_id = in.readInt();
        this.hlt_user = in.readInt() == 1;
        this.resource_id = in.readInt();
        this.resource_type = in.readString();
        this.message = in.readString();
        this.path = in.readString();
        // The nullable parent id is read back as a Serializable, so a post without a parent keeps
        // null instead of 0.
        this.parent_id = (Integer) in.readSerializable();
        this.vote_count = in.readInt();
        this.sort_order = in.readInt();
        this.user_first_name = in.readString();
        this.user_last_name = in.readString();
        this.following = in.readInt() == 1;
        this.created_at = in.readLong();
        this.updated_at = in.readLong();
        this.avatar_thumb_url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return user_id;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public boolean isHLTUser() {
        return hlt_user;
    }

    public void setHLTUser(boolean HLTUser) {
        this.hlt_user = HLTUser;
    }

    public int getResourceId() {
        return resource_id;
    }

    public void setResourceId(int resourceId) {
        this.resource_id = resourceId;
    }

    public String getResourceType() {
        return resource_type;
    }

    public void setResourceType(String resourceType) {
        this.resource_type = resourceType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getParentId() {
        return parent_id;
    }

    public void setParentId(Integer parentId) {
        this.parent_id = parentId;
    }

    public int getVoteCount() {
        return vote_count;
    }

    public void setVoteCount(int voteCount) {
        this.vote_count = voteCount;
    }

    public int getSortOrder() {
        return sort_order;
    }

    public void setSortOrder(int sortOrder) {
        this.sort_order = sortOrder;
    }

    public String getUserFirstName() {
        return user_first_name;
    }

    public void setUserFirstName(String userFirstName) {
        this.user_first_name = userFirstName;
    }

    public String getUserLastName() {
        return user_last_name;
    }

    public void setUserLastName(String userLastName) {
        this.user_last_name = userLastName;
    }

    /**
     * Joins the first name and the last name's initial with one space only when both are present.
     * For example "Ana" and "Lopez" give "Ana L", a lone last name "Lopez" gives "L", and null or
     * empty names for both give "".
     */
    public String getDisplayName() {

        StringBuilder sb = new StringBuilder();

        boolean firstNameIsEmpty = TextUtils.isEmpty(this.user_first_name);
        boolean lastNameIsEmpty = TextUtils.isEmpty(this.user_last_name);

        // First Name
        if (!firstNameIsEmpty) {
            sb.append(this.user_first_name);
        }

        // Space Character
        if (!firstNameIsEmpty && !lastNameIsEmpty) {
            sb.append(" ");
        }

        // Last Name Initial
        if (!lastNameIsEmpty) {
            // charAt(0) cannot fail here because the empty check above already rules out null and
            // "".
            sb.append(this.user_last_name.charAt(0));
        }

        return sb.toString();
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    public String getAvatarThumbUrl() {
        return avatar_thumb_url;
    }

    public void setAvatarThumbUrl(String avatarThumbUrl) {
        this.avatar_thumb_url = avatarThumbUrl;
    }

    @Override
    public String getRateableType() {
        // Returns a fixed type string for every instance, whatever resource_type the post points
        // to.
        return "Discussion";
    }

    @NonNull
    public RatingState getRatingState() {
        return ratingState;
    }

    /**
     * Callers must pass a non-null state; equals dereferences this field directly.
     */
    public void setRatingState(@NonNull RatingState ratingState) {
        this.ratingState = ratingState;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

    /* Parcelable */

    public static final Parcelable.Creator<DiscussionAsset> CREATOR = new Parcelable.Creator<DiscussionAsset>() {

        @Override
        public DiscussionAsset createFromParcel(Parcel in) {
            return new DiscussionAsset(in);
        }

        @Override
        public DiscussionAsset[] newArray(int size) {
            return new DiscussionAsset[size];
        }
    };

    /**
     * The field order here is the contract the Parcel constructor depends on; a field added on one
     * side must be added at the same position on the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.user_id);
        dest.writeInt(this.hlt_user ? 1 : 0);
        dest.writeInt(this.resource_id);
        dest.writeString(this.resource_type);
        dest.writeString(this.message);
        dest.writeString(this.path);
        // Written as Serializable so a null parent_id survives the round trip.
        dest.writeSerializable(this.parent_id);
        dest.writeInt(this.vote_count);
        dest.writeInt(this.sort_order);
        dest.writeString(this.user_first_name);
        dest.writeString(this.user_last_name);
        dest.writeInt(this.following ? 1 : 0);
        dest.writeLong(this.created_at);
        dest.writeLong(this.updated_at);
        dest.writeString(this.avatar_thumb_url);
    }

    /**
     * Also compares the local-only flags, the rating state and the replies list, which compares
     * each child post with this same method. Two posts therefore differ if any reply anywhere in
     * their trees differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DiscussionAsset that = (DiscussionAsset) o;
        return id == that.id && user_id == that.user_id && hlt_user == that.hlt_user &&
                resource_id == that.resource_id && vote_count == that.vote_count &&
                sort_order == that.sort_order && created_at == that.created_at &&
                updated_at == that.updated_at && isTopLevel == that.isTopLevel &&
                isExpanded == that.isExpanded && following == that.following &&
                isHighlighted == that.isHighlighted &&
                Objects.equals(resource_type, that.resource_type) &&
                Objects.equals(message, that.message) && Objects.equals(path, that.path) &&
                Objects.equals(parent_id, that.parent_id) &&
                Objects.equals(user_first_name, that.user_first_name) &&
                Objects.equals(user_last_name, that.user_last_name) &&
                ratingState.equals(that.ratingState) && Objects.equals(replies, that.replies) &&
                Objects.equals(avatar_thumb_url, that.avatar_thumb_url);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, including the mutable flags and replies.
        // Changing any of them after the object is used as a hash key changes its hash.
        return Objects.hash(id, user_id, hlt_user, resource_id, resource_type, message, path,
                parent_id, vote_count, sort_order, user_first_name, user_last_name, created_at,
                updated_at, ratingState, replies, isTopLevel, isExpanded, following, isHighlighted,
                avatar_thumb_url);
    }
}
