/*
 * Reads and replaces staff rows keyed by staffId, using the StaffInfoDao that ChatCore owns.
 */
package com.landaria.echatsdk.data;

import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.db.StaffInfoDao;
import com.landaria.echatsdk.model.StaffInfo;

import java.util.List;

/** The stored staff members (name, head image) by staffId. */
public class StaffUtils {
    private static final StaffUtils INSTANCE = new StaffUtils();

    public static StaffUtils getInstance() {
        return INSTANCE;
    }

    public List<StaffInfo> get(int staffId) {
        return ChatCore.getInstance().getStaffInfoDao().queryBuilder()
                .where(StaffInfoDao.Properties.StaffId.eq(staffId)).list();
    }

    /** Replaces what is kept for the staffId. */
    public void save(StaffInfo staffInfo) {
        // Deletes every stored row with this staffId first, so a save leaves one row for it; the
        // deletes and the save are separate statements.
        for (StaffInfo old : get(staffInfo.getStaffId())) {
            ChatCore.getInstance().getStaffInfoDao().delete(old);
        }
        ChatCore.getInstance().getStaffInfoDao().save(staffInfo);
    }
}
