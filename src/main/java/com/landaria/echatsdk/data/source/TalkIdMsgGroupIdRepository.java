/*
 * Forwards each TalkIdMsgGroupIdDataSource call to the source handed to the constructor, passing
 * the arguments unchanged and returning results as given. It keeps no state beyond that one
 * reference, so any caching, threading or query building belongs to the wrapped source.
 */
package com.landaria.echatsdk.data.source;

import com.landaria.echatsdk.model.TalkIDJionMsgGroupID;

import org.greenrobot.greendao.Property;

import java.util.List;

/** Hands every call to the local greenDAO source. */
public class TalkIdMsgGroupIdRepository implements TalkIdMsgGroupIdDataSource {

    /**
     * The only collaborator; it is final, so the delegate cannot be swapped after construction.
     */
    private final TalkIdMsgGroupIdDataSource mLocalDataSource;

    /**
     * Nothing checks localDataSource for null here, so a null argument shows up as a
     * NullPointerException on the first forwarded call instead.
     */
    public TalkIdMsgGroupIdRepository(TalkIdMsgGroupIdDataSource localDataSource) {
        mLocalDataSource = localDataSource;
    }

    @Override
    public void saveBySync(TalkIDJionMsgGroupID... talkIdJionMessageGroupIds) {
        // The varargs array is handed on as the same array object, so the source sees exactly what
        // the caller passed, including an empty array when called with no arguments.
        mLocalDataSource.saveBySync(talkIdJionMessageGroupIds);
    }

    @Override
    public void deleteAllBySync() {
        mLocalDataSource.deleteAllBySync();
    }

    @Override
    public void remove(List<TalkIDJionMsgGroupID> talkIdJionMessageGroupIds) {
        mLocalDataSource.remove(talkIdJionMessageGroupIds);
    }

    @Override
    public List<TalkIDJionMsgGroupID> getTalkIDJionMsgGroupIDsBySync(String visitorId, String talkId, Integer talkIdType, List<String> messageGroupIds, Property property, String sc, Integer limit, Integer offset) {
        return mLocalDataSource.getTalkIDJionMsgGroupIDsBySync(visitorId, talkId, talkIdType, messageGroupIds, property, sc, limit, offset);
    }

    @Override
    public List<TalkIDJionMsgGroupID> getTalkIDJionMsgGroupIDsBySync(String visitorId, String talkId, Integer talkIdType, List<String> messageGroupIds, List<String> notInMessageGroupIds, Property property, String sc, Integer limit, Integer offset) {
        // The argument count selects the nine-argument overload of the source, keeping
        // notInMessageGroupIds apart from messageGroupIds.
        return mLocalDataSource.getTalkIDJionMsgGroupIDsBySync(visitorId, talkId, talkIdType, messageGroupIds, notInMessageGroupIds, property, sc, limit, offset);
    }

    @Override
    public List<TalkIDJionMsgGroupID> getHasTalkIdORHasMsgGroupIdBySync(Boolean hasTalkId, Boolean hasMsgGroupId, Property property, String sc, Integer limit, Integer offset) {
        return mLocalDataSource.getHasTalkIdORHasMsgGroupIdBySync(hasTalkId, hasMsgGroupId, property, sc, limit, offset);
    }

    @Override
    public List<TalkIDJionMsgGroupID> getLessThanIdBySync(Long talkIdJionMessageGroupId, Property property, String sc, Integer limit, Integer offset) {
        return mLocalDataSource.getLessThanIdBySync(talkIdJionMessageGroupId, property, sc, limit, offset);
    }
}
