/*
 * Fills the toll_roads table with a fixed list of toll roads, but only when the table is found
 * empty. seedIfEmpty first runs a row count through Room's coroutine executor and stops if any row
 * exists. Otherwise it hands the whole companion list to a write action that Room runs inside a
 * transaction. The list lives in the companion object, so it is built once and shared by every
 * seeder instance. No state is kept between calls, so calling seedIfEmpty again after a successful
 * seed only repeats the count and returns.
 */
package app.data.tolls

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery

import dao.CountTollRoadsCallable
import dao.TollRoadDao
import dao.DaoWriteAction

import entity.TollRoad

import android.os.CancellationSignal

/**
 * Holds nothing but the DAO. Both the count and the write reach the database through
 * tollRoadDao.db, so the seeder always works against the database that owns this DAO. Being
 * internal, the class is visible only inside its own module.
 */
internal class TollRoadSeeder(
    private val tollRoadDao: TollRoadDao
) {
    /**
     * Suspends the caller until the count and, when needed, the insert have finished. A count of 1
     * or more returns without writing, so a partly filled table is left as it is and never topped
     * up. A count of 0 writes the entire list. The count runs outside the write's transaction, so
     * the check and the insert are two separate database operations. Nothing here catches
     * exceptions, so a failure in either step reaches the caller unchanged.
     */
    suspend fun seedIfEmpty() {
        // Takes a query object from Room's shared pool for this SQL, with zero bind arguments.
        // COUNT(*) always returns exactly one row, and that row holds 0 for an empty table rather
        // than null or no row. So the empty case still produces a single number for the check
        // below.
        val statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM toll_roads", 0)
        // Wraps the DAO and the pooled statement in a callable that CoroutinesRoom.execute invokes
        // to read the count. Its return value is the object that the cast below examines.
        val callable = CountTollRoadsCallable(tollRoadDao, statement, 1)
        // The false argument tells Room not to wrap this read in a transaction. Room runs the
        // callable on its own query executor rather than on the calling thread. If the coroutine
        // is cancelled, Room cancels the passed CancellationSignal so the running query can stop.
        // A new signal is created for each call, because a signal that has been cancelled cannot
        // be reset.
        val count = CoroutinesRoom.execute(
            tollRoadDao.db,
            false,
            CancellationSignal(),
            callable
        )
        // The result is cast to Number and narrowed to Int before the comparison, so any numeric
        // type the callable returns is accepted. A null or non-numeric result throws at the cast,
        // and the write below then never runs. Example: a table left with 3 rows gives 3 > 0, so
        // the method returns. Once every row has been deleted the count is 0, and the next call
        // inserts the full list again.
        if ((count as Number).toInt() > 0) return
        // The true argument makes Room run the write inside one transaction. All rows from
        // tollRoads are therefore committed together, or none are if the action throws. This
        // overload takes no CancellationSignal. Whatever the action returns is ignored. The same
        // shared list object is passed on every call that reaches this point.
        CoroutinesRoom.execute(
            tollRoadDao.db,
            true,
            DaoWriteAction(3, tollRoadDao, tollRoads)
        )
    }

    /**
     * The companion is initialized together with the class, so the list is built at most once per
     * process and shared by all instances. Edits to this list reach only databases whose table is
     * still empty when seedIfEmpty runs. A database that already has rows keeps its old values,
     * because the count check returns first. In the notes strings, a $ followed by a digit is a
     * literal character in Kotlin. A $ followed by a letter or a brace would start a string
     * template instead.
     */
    companion object {
        /**
         * Holds 58 rows. In every row passengerCarToll equals passengerCarUsdEquivalent, and
         * trailerUsdEquivalent is never lower than the car value. Every TX row sets the trailer
         * value to car × 1.3, for example SH 130: 8.50 × 1.3 = 11.05. Five FL rows use × 1.5, for
         * example Florida Turnpike: 6.00 → 9.00. Alligator Alley gives 3.25 × 1.25 = 4.0625,
         * stored as 4.06. Rows in other states carry trailer values with no shared ratio. aliases
         * is a single comma-separated string with no space after each comma, and it sometimes
         * repeats roadName. notes may be null.
         */
        private val tollRoads: List<TollRoad> = listOf(
            TollRoad(
                roadName = "SH 130",
                aliases = "SH 130,Texas 130,SH130",
                passengerCarToll = 8.50,
                passengerCarUsdEquivalent = 8.50,
                trailerUsdEquivalent = 11.05,
                notes = "Lower cost alternative to I-35 between Austin and San Antonio",
                state = "TX"
            ),
            TollRoad(
                roadName = "SH 45",
                aliases = "SH 45,Texas 45,SH45",
                passengerCarToll = 1.50,
                passengerCarUsdEquivalent = 1.50,
                trailerUsdEquivalent = 1.95,
                notes = null,
                state = "TX"
            ),
            TollRoad(
                roadName = "SH 183A",
                aliases = "183A,SH 183,183 A",
                passengerCarToll = 2.00,
                passengerCarUsdEquivalent = 2.00,
                trailerUsdEquivalent = 2.60,
                notes = null,
                state = "TX"
            ),
            TollRoad(
                roadName = "President George Bush Turnpike",
                aliases = "Bush Turnpike,PGBT,SH 190",
                passengerCarToll = 3.50,
                passengerCarUsdEquivalent = 3.50,
                trailerUsdEquivalent = 4.55,
                notes = null,
                state = "TX"
            ),
            TollRoad(
                roadName = "Sam Houston Tollway",
                aliases = "Sam Houston,Beltway 8,SH 8",
                passengerCarToll = 4.00,
                passengerCarUsdEquivalent = 4.00,
                trailerUsdEquivalent = 5.20,
                notes = null,
                state = "TX"
            ),
            TollRoad(
                roadName = "Hardy Toll Road",
                aliases = "Hardy Toll",
                passengerCarToll = 3.00,
                passengerCarUsdEquivalent = 3.00,
                trailerUsdEquivalent = 3.90,
                notes = null,
                state = "TX"
            ),
            TollRoad(
                roadName = "Grand Parkway",
                aliases = "Grand Parkway,SH 99",
                passengerCarToll = 3.50,
                passengerCarUsdEquivalent = 3.50,
                trailerUsdEquivalent = 4.55,
                notes = "Segments vary; outer loop may be higher",
                state = "TX"
            ),
            TollRoad(
                roadName = "Katy Managed Lanes",
                aliases = "Katy Managed,I-10 Managed,I10 Managed",
                passengerCarToll = 6.00,
                passengerCarUsdEquivalent = 6.00,
                trailerUsdEquivalent = 7.80,
                notes = "Dynamic pricing; can exceed $30 at peak",
                state = "TX"
            ),
            TollRoad(
                roadName = "North Tarrant Express",
                aliases = "North Tarrant,NTE",
                passengerCarToll = 5.00,
                passengerCarUsdEquivalent = 5.00,
                trailerUsdEquivalent = 6.50,
                notes = "Dynamic toll lanes on I-35W and SH 121",
                state = "TX"
            ),
            TollRoad(
                roadName = "DFW Connector",
                aliases = "DFW Connector,SH 114",
                passengerCarToll = 2.50,
                passengerCarUsdEquivalent = 2.50,
                trailerUsdEquivalent = 3.25,
                notes = null,
                state = "TX"
            ),
            TollRoad(
                roadName = "Florida Turnpike",
                aliases = "Florida Turnpike,FL Turnpike,FHPTA",
                passengerCarToll = 6.00,
                passengerCarUsdEquivalent = 6.00,
                trailerUsdEquivalent = 9.00,
                notes = "Full-length Miami to Wildwood ~$20",
                state = "FL"
            ),
            TollRoad(
                roadName = "Alligator Alley",
                aliases = "Alligator Alley,I-75 Toll,Everglades",
                passengerCarToll = 3.25,
                passengerCarUsdEquivalent = 3.25,
                trailerUsdEquivalent = 4.06,
                notes = null,
                state = "FL"
            ),
            TollRoad(
                roadName = "SR 528 Beachline",
                aliases = "Beachline,SR 528,528 Toll",
                passengerCarToll = 2.50,
                passengerCarUsdEquivalent = 2.50,
                trailerUsdEquivalent = 3.75,
                notes = null,
                state = "FL"
            ),
            TollRoad(
                roadName = "SR 408 East-West Expressway",
                aliases = "SR 408,East-West Expressway,408 Toll",
                passengerCarToll = 2.00,
                passengerCarUsdEquivalent = 2.00,
                trailerUsdEquivalent = 3.00,
                notes = null,
                state = "FL"
            ),
            TollRoad(
                roadName = "I-4 Express Lanes",
                aliases = "I-4 Express,I4 Express",
                passengerCarToll = 4.00,
                passengerCarUsdEquivalent = 4.00,
                trailerUsdEquivalent = 6.00,
                notes = "Dynamic pricing",
                state = "FL"
            ),
            TollRoad(
                roadName = "Selmon Expressway",
                aliases = "Selmon,Lee Roy Selmon",
                passengerCarToll = 2.00,
                passengerCarUsdEquivalent = 2.00,
                trailerUsdEquivalent = 3.00,
                notes = null,
                state = "FL"
            ),
            TollRoad(
                roadName = "New Jersey Turnpike",
                aliases = "NJ Turnpike,New Jersey Turnpike,I-95 NJ",
                passengerCarToll = 9.00,
                passengerCarUsdEquivalent = 9.00,
                trailerUsdEquivalent = 17.00,
                notes = "Full length ~$17 cash; E-ZPass ~$9",
                state = "NJ"
            ),
            TollRoad(
                roadName = "Garden State Parkway",
                aliases = "Garden State,GSP,Parkway NJ",
                passengerCarToll = 4.50,
                passengerCarUsdEquivalent = 4.50,
                trailerUsdEquivalent = 5.00,
                notes = null,
                state = "NJ"
            ),
            TollRoad(
                roadName = "George Washington Bridge",
                aliases = "George Washington Bridge,GWB",
                passengerCarToll = 13.75,
                passengerCarUsdEquivalent = 13.75,
                trailerUsdEquivalent = 17.00,
                notes = "Cash $17; E-ZPass $13.75 off-peak",
                state = "NY"
            ),
            TollRoad(
                roadName = "Lincoln Tunnel",
                aliases = "Lincoln Tunnel",
                passengerCarToll = 14.75,
                passengerCarUsdEquivalent = 14.75,
                trailerUsdEquivalent = 17.00,
                notes = null,
                state = "NJ"
            ),
            TollRoad(
                roadName = "Holland Tunnel",
                aliases = "Holland Tunnel",
                passengerCarToll = 14.75,
                passengerCarUsdEquivalent = 14.75,
                trailerUsdEquivalent = 17.00,
                notes = null,
                state = "NJ"
            ),
            TollRoad(
                roadName = "Goethals Bridge",
                aliases = "Goethals Bridge",
                passengerCarToll = 14.00,
                passengerCarUsdEquivalent = 14.00,
                trailerUsdEquivalent = 16.00,
                notes = null,
                state = "NJ"
            ),
            TollRoad(
                roadName = "Outerbridge Crossing",
                aliases = "Outerbridge",
                passengerCarToll = 14.00,
                passengerCarUsdEquivalent = 14.00,
                trailerUsdEquivalent = 16.00,
                notes = null,
                state = "NJ"
            ),
            TollRoad(
                roadName = "Bayonne Bridge",
                aliases = "Bayonne Bridge",
                passengerCarToll = 14.00,
                passengerCarUsdEquivalent = 14.00,
                trailerUsdEquivalent = 16.00,
                notes = null,
                state = "NJ"
            ),
            TollRoad(
                roadName = "Verrazzano-Narrows Bridge",
                aliases = "Verrazzano,Narrows Bridge",
                passengerCarToll = 17.00,
                passengerCarUsdEquivalent = 17.00,
                trailerUsdEquivalent = 19.00,
                notes = null,
                state = "NY"
            ),
            TollRoad(
                roadName = "NYC Congestion Pricing",
                aliases = "Midtown Tunnel,Queens-Midtown,Midtown Manhattan",
                passengerCarToll = 9.00,
                passengerCarUsdEquivalent = 9.00,
                trailerUsdEquivalent = 9.00,
                notes = "NYC congestion pricing; varies by time",
                state = "NY"
            ),
            TollRoad(
                roadName = "Pennsylvania Turnpike",
                aliases = "Pennsylvania Turnpike,PA Turnpike,I-76 PA",
                passengerCarToll = 10.00,
                passengerCarUsdEquivalent = 10.00,
                trailerUsdEquivalent = 14.00,
                notes = "Full length Philadelphia to Ohio ~$45",
                state = "PA"
            ),
            TollRoad(
                roadName = "Chesapeake Bay Bridge (MD)",
                aliases = "Chesapeake Bay Bridge,Bay Bridge MD,US-50 Bay",
                passengerCarToll = 4.00,
                passengerCarUsdEquivalent = 4.00,
                trailerUsdEquivalent = 6.00,
                notes = null,
                state = "MD"
            ),
            TollRoad(
                roadName = "Massachusetts Turnpike",
                aliases = "MassPike,Massachusetts Turnpike,I-90 MA",
                passengerCarToll = 7.00,
                passengerCarUsdEquivalent = 7.00,
                trailerUsdEquivalent = 10.50,
                notes = null,
                state = "MA"
            ),
            TollRoad(
                roadName = "Tobin Bridge",
                aliases = "Tobin Bridge,Mystic River Bridge",
                passengerCarToll = 3.50,
                passengerCarUsdEquivalent = 3.50,
                trailerUsdEquivalent = 3.75,
                notes = null,
                state = "MA"
            ),
            TollRoad(
                roadName = "Ted Williams Tunnel",
                aliases = "Ted Williams Tunnel",
                passengerCarToll = 3.50,
                passengerCarUsdEquivalent = 3.50,
                trailerUsdEquivalent = 3.75,
                notes = null,
                state = "MA"
            ),
            TollRoad(
                roadName = "Sumner Tunnel",
                aliases = "Sumner Tunnel",
                passengerCarToll = 3.50,
                passengerCarUsdEquivalent = 3.50,
                trailerUsdEquivalent = 3.75,
                notes = null,
                state = "MA"
            ),
            TollRoad(
                roadName = "NH I-95 Toll",
                aliases = "I-95 NH,New Hampshire Turnpike",
                passengerCarToll = 2.00,
                passengerCarUsdEquivalent = 2.00,
                trailerUsdEquivalent = 2.00,
                notes = null,
                state = "NH"
            ),
            TollRoad(
                roadName = "Dulles Toll Road",
                aliases = "Dulles Toll,SR 267,Route 267",
                passengerCarToll = 4.00,
                passengerCarUsdEquivalent = 4.00,
                trailerUsdEquivalent = 4.00,
                notes = null,
                state = "VA"
            ),
            TollRoad(
                roadName = "Dulles Greenway",
                aliases = "Dulles Greenway,Route 606",
                passengerCarToll = 5.25,
                passengerCarUsdEquivalent = 5.25,
                trailerUsdEquivalent = 6.00,
                notes = null,
                state = "VA"
            ),
            TollRoad(
                roadName = "I-66 Express Lanes",
                aliases = "I-66 Express,I-66 Inside",
                passengerCarToll = 7.00,
                passengerCarUsdEquivalent = 7.00,
                trailerUsdEquivalent = 7.00,
                notes = "Dynamic pricing; can spike to $40+",
                state = "VA"
            ),
            TollRoad(
                roadName = "I-95 Express Lanes VA",
                aliases = "I-95 Express VA,I-395 Express",
                passengerCarToll = 8.00,
                passengerCarUsdEquivalent = 8.00,
                trailerUsdEquivalent = 8.00,
                notes = "Dynamic pricing",
                state = "VA"
            ),
            TollRoad(
                roadName = "Chesapeake Bay Bridge-Tunnel",
                aliases = "Bay Bridge-Tunnel,Chesapeake Bridge-Tunnel,US-13 Bridge",
                passengerCarToll = 14.00,
                passengerCarUsdEquivalent = 14.00,
                trailerUsdEquivalent = 14.00,
                notes = "One-way toll",
                state = "VA"
            ),
            TollRoad(
                roadName = "Hampton Roads Bridge-Tunnel",
                aliases = "Hampton Roads Bridge,HRBT,I-64 Tunnel",
                passengerCarToll = 4.00,
                passengerCarUsdEquivalent = 4.00,
                trailerUsdEquivalent = 4.00,
                notes = null,
                state = "VA"
            ),
            TollRoad(
                roadName = "Chicago Skyway",
                aliases = "Chicago Skyway,Skyway,I-90 Chicago",
                passengerCarToll = 4.00,
                passengerCarUsdEquivalent = 4.00,
                trailerUsdEquivalent = 5.00,
                notes = null,
                state = "IL"
            ),
            TollRoad(
                roadName = "Illinois Tollway I-90",
                aliases = "I-90 IL,I-90 Tollway,Jane Addams",
                passengerCarToll = 4.50,
                passengerCarUsdEquivalent = 4.50,
                trailerUsdEquivalent = 6.00,
                notes = null,
                state = "IL"
            ),
            TollRoad(
                roadName = "Illinois Tollway I-88",
                aliases = "I-88 IL,I-88 Tollway,East-West Tollway,Ronald Reagan",
                passengerCarToll = 3.50,
                passengerCarUsdEquivalent = 3.50,
                trailerUsdEquivalent = 4.00,
                notes = null,
                state = "IL"
            ),
            TollRoad(
                roadName = "Illinois Tollway I-294",
                aliases = "I-294,Tri-State Tollway",
                passengerCarToll = 3.50,
                passengerCarUsdEquivalent = 3.50,
                trailerUsdEquivalent = 4.00,
                notes = null,
                state = "IL"
            ),
            TollRoad(
                roadName = "Indiana Toll Road",
                aliases = "Indiana Toll,I-90 Indiana,I-80 Indiana",
                passengerCarToll = 10.00,
                passengerCarUsdEquivalent = 10.00,
                trailerUsdEquivalent = 12.00,
                notes = "Full length from Illinois to Ohio border",
                state = "IN"
            ),
            TollRoad(
                roadName = "Ohio Turnpike",
                aliases = "Ohio Turnpike,I-80 Ohio,I-90 Ohio",
                passengerCarToll = 12.00,
                passengerCarUsdEquivalent = 12.00,
                trailerUsdEquivalent = 15.00,
                notes = "Full length ~$22",
                state = "OH"
            ),
            TollRoad(
                roadName = "E-470",
                aliases = "E-470,E470",
                passengerCarToll = 4.50,
                passengerCarUsdEquivalent = 4.50,
                trailerUsdEquivalent = 5.50,
                notes = null,
                state = "CO"
            ),
            TollRoad(
                roadName = "Northwest Parkway",
                aliases = "Northwest Parkway",
                passengerCarToll = 2.50,
                passengerCarUsdEquivalent = 2.50,
                trailerUsdEquivalent = 3.00,
                notes = null,
                state = "CO"
            ),
            TollRoad(
                roadName = "I-25 Express Lanes CO",
                aliases = "I-25 Express CO,I-25 Managed",
                passengerCarToll = 3.00,
                passengerCarUsdEquivalent = 3.00,
                trailerUsdEquivalent = 3.00,
                notes = "Dynamic pricing",
                state = "CO"
            ),
            TollRoad(
                roadName = "US-36 Express Lanes",
                aliases = "US-36 Express,US 36 Express",
                passengerCarToll = 2.50,
                passengerCarUsdEquivalent = 2.50,
                trailerUsdEquivalent = 2.50,
                notes = null,
                state = "CO"
            ),
            TollRoad(
                roadName = "Kansas Turnpike",
                aliases = "Kansas Turnpike,KTA,I-335,Kansas Pike",
                passengerCarToll = 7.00,
                passengerCarUsdEquivalent = 7.00,
                trailerUsdEquivalent = 8.00,
                notes = "Full Wichita to Kansas City ~$11",
                state = "KS"
            ),
            TollRoad(
                roadName = "Will Rogers Turnpike",
                aliases = "Will Rogers Turnpike,I-44 OK",
                passengerCarToll = 4.50,
                passengerCarUsdEquivalent = 4.50,
                trailerUsdEquivalent = 5.00,
                notes = null,
                state = "OK"
            ),
            TollRoad(
                roadName = "Turner Turnpike",
                aliases = "Turner Turnpike,I-44 Tulsa",
                passengerCarToll = 3.50,
                passengerCarUsdEquivalent = 3.50,
                trailerUsdEquivalent = 4.00,
                notes = null,
                state = "OK"
            ),
            TollRoad(
                roadName = "Bay Bridge (SF)",
                aliases = "Bay Bridge,San Francisco-Oakland,I-80 Bay",
                passengerCarToll = 7.00,
                passengerCarUsdEquivalent = 7.00,
                trailerUsdEquivalent = 7.00,
                notes = null,
                state = "CA"
            ),
            TollRoad(
                roadName = "Golden Gate Bridge",
                aliases = "Golden Gate Bridge,Golden Gate Toll",
                passengerCarToll = 9.75,
                passengerCarUsdEquivalent = 9.75,
                trailerUsdEquivalent = 9.75,
                notes = null,
                state = "CA"
            ),
            TollRoad(
                roadName = "SR 73 San Joaquin Hills",
                aliases = "SR 73,San Joaquin Hills,73 Toll",
                passengerCarToll = 6.50,
                passengerCarUsdEquivalent = 6.50,
                trailerUsdEquivalent = 6.50,
                notes = null,
                state = "CA"
            ),
            TollRoad(
                roadName = "SR 241 Foothill Eastern",
                aliases = "SR 241,Foothill Eastern,241 Toll",
                passengerCarToll = 4.00,
                passengerCarUsdEquivalent = 4.00,
                trailerUsdEquivalent = 4.00,
                notes = null,
                state = "CA"
            ),
            TollRoad(
                roadName = "I-10 Express Lanes (LA)",
                aliases = "I-10 Express LA,I-10 Managed LA",
                passengerCarToll = 3.00,
                passengerCarUsdEquivalent = 3.00,
                trailerUsdEquivalent = 3.75,
                notes = "Dynamic pricing",
                state = "CA"
            ),
            TollRoad(
                roadName = "SR 91 Express Lanes",
                aliases = "SR 91 Express,91 Express",
                passengerCarToll = 5.50,
                passengerCarUsdEquivalent = 5.50,
                trailerUsdEquivalent = 6.50,
                notes = "Dynamic pricing; peak can exceed $20",
                state = "CA"
            )
        )
    }
}
