/*
 * Sends a transactional write by kind: 3 goes to TollRoadDao.insertAll, and every other kind goes
 * to PreferenceDaoImpl.upsert.
 */
package dao

import app.data.prefs.UserPreferences
import entity.TollRoad
import java.util.concurrent.Callable

/**
 * A write run inside a Room transaction: kind 3 inserts the toll roads [payload] through the toll
 * DAO, kind 4 stores the preferences [payload] through the preferences DAO.
 */
class DaoWriteAction(
    private val kind: Int,
    private val dao: Any,
    private val payload: Any,
) : Callable<Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun call() {
        when (kind) {
            // The dao casts throw ClassCastException when the object doesn't match the kind.
            3 -> (dao as TollRoadDao).insertAll(payload as List<TollRoad>)
            else -> (dao as PreferenceDaoImpl).upsert(payload as UserPreferences)
        }
    }
}
