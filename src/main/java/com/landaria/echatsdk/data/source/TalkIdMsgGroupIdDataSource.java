/*
 * Declares the contract for storing and querying TalkIDJionMsgGroupID rows: synchronous save,
 * delete-all and list removal, plus filtered lookups that each also take a Property, an sc string,
 * and limit and offset values. TalkIdMsgGroupIdRepository implements it by forwarding every call
 * to another instance of this same interface.
 */
package com.landaria.echatsdk.data.source;

import com.landaria.echatsdk.model.TalkIDJionMsgGroupID;

import org.greenrobot.greendao.Property;

import java.util.List;

/** The store of TalkIDJionMsgGroupID rows (see the local greenDAO source). */
public interface TalkIdMsgGroupIdDataSource {


    void saveBySync(TalkIDJionMsgGroupID... talkIdJionMessageGroupIds);
    void deleteAllBySync();
    void remove(List<TalkIDJionMsgGroupID> talkIdJionMessageGroupIds);
    List<TalkIDJionMsgGroupID> getTalkIDJionMsgGroupIDsBySync(String visitorId, String talkId, Integer talkIdType, List<String> messageGroupIds, Property property, String sc, Integer limit, Integer offset);
    /**
     * Differs from the overload above only by notInMessageGroupIds, so callers pick it by passing
     * that extra list.
     */
    List<TalkIDJionMsgGroupID> getTalkIDJionMsgGroupIDsBySync(String visitorId, String talkId, Integer talkIdType, List<String> messageGroupIds, List<String> notInMessageGroupIds, Property property, String sc, Integer limit, Integer offset);
    List<TalkIDJionMsgGroupID> getHasTalkIdORHasMsgGroupIdBySync(Boolean hasTalkId, Boolean hasMsgGroupId, Property property, String sc, Integer limit, Integer offset);
    List<TalkIDJionMsgGroupID> getLessThanIdBySync(Long talkIdJionMessageGroupId, Property property, String sc, Integer limit, Integer offset);
}
