/*
 * Turns a test session's raw subtest scores into norm-referenced results for two age bands, 2 to 3
 * years and 4 to 7 years. normalize works out the child's age and picks an age group. It then
 * converts each raw score to a scaled score through SubtestTable and runs six steps in a fixed
 * order: primary indices and full-scale IQ, secondary indices, index-level and subtest-level
 * strength analysis, and primary and secondary discrepancy analysis. Each step writes its results
 * and German remarks back into the TestSession, and later steps read what earlier ones stored,
 * such as index scale slot 5 and its test list. Static replacement tables, filled lazily and
 * partly reordered for each session, decide which substitute subtest stands in for a missing one.
 * The remaining static methods offer a shortened run for primary indices, a rounding helper, and
 * console and chart printouts of the norm tables.
 */
package de.valmevel.wppsi4.computation;

import de.valmevel.tools.misc.CDF;
import de.valmevel.tools.misc.MathUtils;
import de.valmevel.wppsi4.data.A12;
import de.valmevel.wppsi4.data.B1;
import de.valmevel.wppsi4.data.B2;
import de.valmevel.wppsi4.data.B3;
import de.valmevel.wppsi4.data.B4;
import de.valmevel.wppsi4.data.B5;
import de.valmevel.wppsi4.data.B6;
import de.valmevel.wppsi4.data.B7;
import de.valmevel.wppsi4.data.B8;
import de.valmevel.wppsi4.data.C8;
import de.valmevel.wppsi4.data.C9;
import de.valmevel.wppsi4.data.DateException;
import de.valmevel.wppsi4.data.DifferenceValue;
import de.valmevel.wppsi4.data.IndexTable;
import de.valmevel.wppsi4.data.IndexValue;
import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.SubtestTable;
import de.valmevel.wppsi4.data.TestLabel;
import de.valmevel.wppsi4.data.TestSession;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * All members are static; a TestSession is passed in and filled in place, so callers read the
 * results from the same object they handed over. Throughout, -1 marks a missing scaled score or an
 * index that could not be computed, and presence is tested with '> -1' or '>= 0'.
 */
public class NormCalculator
{
    //Ersatzuntertests: fehlender Untertest -> moegliche Ersatzuntertests
    private static final Map<Integer, int[]> REPLACEMENT_IQ4to7;
    /**
     * Counterpart for the 2-to-3 band, read only by computeIndices2to3; once initialized it holds
     * just two keys, 13 and 4.
     */
    private static final Map<Integer, int[]> REPLACEMENT_IQ2to3;
    /**
     * One map per secondary index of the 4-to-7 band, indexed like k in
     * computeSecondaryIndices4to7; the raw HashMap type means values are cast back to int[] on
     * lookup. Slot 0 is never filled, so members of the first secondary index get no substitute.
     */
    private static final HashMap[] REPLACEMENT_SECONDARY4to7;
    /**
     * Secondary-index tables for the 2-to-3 band; only slot 2 ever receives an entry (13 replaced
     * by 14).
     */
    private static final HashMap[] REPLACEMENT_SECONDARY2to3;
    
    /**
     * Creates the tables empty; their contents come from initializeReplacements, so code that
     * reads them before the first normalize call finds no replacements at all.
     */
    static
    {
        REPLACEMENT_IQ4to7 = new HashMap<Integer, int[]>();
        REPLACEMENT_IQ2to3 = new HashMap<Integer, int[]>();
        //je sekundaerem Index eine Tabelle
        REPLACEMENT_SECONDARY4to7 = new HashMap[] { new HashMap<Object, Object>(),
                new HashMap<Object, Object>(),
                new HashMap<Object, Object>(),
                new HashMap<Object, Object>()
        };
        REPLACEMENT_SECONDARY2to3 = new HashMap[] { new HashMap<Object, Object>(),
                new HashMap<Object, Object>(),
                new HashMap<Object, Object>(),
                new HashMap<Object, Object>()
        };
    }
    
    /**
     * Loads the session by id through the DatabaseConnector singleton and runs the full
     * normalization on it; the returned object is that loaded session, now filled.
     */
    public static TestSession normalize(long pSessionid)
    {
        TestSession session = DatabaseConnector.getInstance().getTestSession(pSessionid);
        return NormCalculator.normalize(session);
    }
    
    /**
     * Runs the whole pipeline on one session and returns the same object. The age must come first
     * because both the age group and the choice between the two age bands depend on it.
     */
    public static TestSession normalize(TestSession pTestSession)
    {
        // The person record supplies the birth date; the test date comes from the session itself.
        Person person = DatabaseConnector.getInstance().getPerson(pTestSession.getPersonID());
        try
        {
            // getAge() is read later as an array whose element 0 is years and element 1 is months.
            pTestSession.setAge(AgeCalculator.computeAge(person.getBirthDay(), pTestSession.getTestDay()));
        }
        catch(DateException e)
        {
            // On a date failure the session comes back with only a remark added: no age group,
            // scaled scores or indices are computed.
            e.printStackTrace();
            pTestSession.addRemarks("Bei der Berechnung des Alters ist ein Fehler aufgetreten.");
            return pTestSession;
        }
        // testIndex 0 selects the 2-to-3 steps below and 1 the 4-to-7 steps.
        int testIndex = 0;
        // Four years or more use the 4-to-7 path; three years and eleven months still has 3 in
        // element 0 and takes the 2-to-3 path.
        if(pTestSession.getAge()[0] > 3)
        {
            testIndex = 1;
        }
        // Example: 5 years 7 months gives age group 12, the row SubtestTable uses for every
        // subtest of this session.
        int ageGroup = NormCalculator.getAgeIndex(pTestSession.getAge()[0], pTestSession.getAge()[1]);
        
        //Normwerte herausfinden
        NormCalculator.initializeReplacements(pTestSession);
        // initializeReplacements has just run, so the replacement tables already reflect this
        // session's raw entries 20 to 22 before any index is computed; every later step reads the
        // new scaled scores through getIndexData.
        pTestSession.setIndexData(NormCalculator.getIndexValues(ageGroup, pTestSession.getRawData()));
        
        // Order inside each branch matters: the secondary steps and discrepancies read index
        // scales set by the first call, and the subtest strength step reads the full-scale IQ's
        // test list and zero count.
        if(testIndex == 0)
        {
            NormCalculator.computeIndices2to3(pTestSession);
            NormCalculator.computeSecondaryIndices2to3(pTestSession);
            NormCalculator.computePrimaryStrength2to3(pTestSession);
            NormCalculator.computePrimaryStrengthSubtest2to3(pTestSession);
            NormCalculator.computePrimaryDiscrepancy2to3(pTestSession);
            NormCalculator.computeSecondaryDiscrepancy2to3(pTestSession);
        }
        else
        {
            NormCalculator.computeIndices4to7(pTestSession);
            NormCalculator.computeSecondaryIndices4to7(pTestSession);
            NormCalculator.computePrimaryStrength4to7(pTestSession);
            NormCalculator.computePrimaryStrengthSubtest4to7(pTestSession);
            NormCalculator.computePrimaryDiscrepancy4to7(pTestSession);
            NormCalculator.computeSecondaryDiscrepancy4to7(pTestSession);
        }
        
        
        
        return pTestSession;
    }
    
    
    /**
     * Fills each replacement table the first time it is found empty and then, for sessions of four
     * years or more, rewrites the order of the two-candidate lists for subtests 1, 5 and 3.
     * Because the tables are static, the order set here stays in place until the next call changes
     * it.
     */
    private static void initializeReplacements(TestSession pSession)
    {
        // The size checks make the base entries a one-time setup; later calls skip them and only
        // the order rewrite below runs.
        if(REPLACEMENT_IQ4to7.size() == 0)
        {
            // Keys are the missing core subtests 0 to 5 of the full-scale IQ, plus 7; each array
            // lists candidates in the order they are tried.
            REPLACEMENT_IQ4to7.put(Integer.valueOf(0), new int[] {9} );
            REPLACEMENT_IQ4to7.put(Integer.valueOf(1), new int[] {10, 12} );
            REPLACEMENT_IQ4to7.put(Integer.valueOf(2), new int[] {6} );
            REPLACEMENT_IQ4to7.put(Integer.valueOf(3), new int[] {7, 11});
            REPLACEMENT_IQ4to7.put(Integer.valueOf(4), new int[] {8});
            REPLACEMENT_IQ4to7.put(Integer.valueOf(5), new int[] {10, 12});
            REPLACEMENT_IQ4to7.put(Integer.valueOf(7), new int[] {11});
        }
        if(REPLACEMENT_IQ2to3.size() == 0)
        {
            REPLACEMENT_IQ2to3.put(Integer.valueOf(13), new int[] {14} );
            REPLACEMENT_IQ2to3.put(Integer.valueOf(4), new int[] {8} );
        }
        if(REPLACEMENT_SECONDARY4to7[1].size() == 0)
        {
            REPLACEMENT_SECONDARY4to7[1].put(Integer.valueOf(0), new int[] {9});
            REPLACEMENT_SECONDARY4to7[1].put(Integer.valueOf(4), new int[] {8});
            REPLACEMENT_SECONDARY4to7[1].put(Integer.valueOf(3), new int[] {7, 11});
        }
        if(REPLACEMENT_SECONDARY4to7[2].size() == 0)
        {
            REPLACEMENT_SECONDARY4to7[2].put(Integer.valueOf(1), new int[] {10, 12});
            REPLACEMENT_SECONDARY4to7[2].put(Integer.valueOf(5), new int[] {10, 12});
            REPLACEMENT_SECONDARY4to7[2].put(Integer.valueOf(0), new int[] {9});
            REPLACEMENT_SECONDARY4to7[2].put(Integer.valueOf(2), new int[] {6});
        }
        if(REPLACEMENT_SECONDARY4to7[3].size() == 0)
        {
            REPLACEMENT_SECONDARY4to7[3].put(Integer.valueOf(3), new int[] {11});
            REPLACEMENT_SECONDARY4to7[3].put(Integer.valueOf(7), new int[] {11});
        }
        if(REPLACEMENT_SECONDARY2to3[2].size() == 0)
        {
            REPLACEMENT_SECONDARY2to3[2].put(Integer.valueOf(13), new int[] {14});
        }
        // Sessions under four years leave the 4-to-7 orders as they were; the 2-to-3 path reads
        // only REPLACEMENT_IQ2to3 and REPLACEMENT_SECONDARY2to3, which this block does not touch.
        if(pSession.getAge()[0] > 3)
        {
            //Rohdaten 20-22 legen die Reihenfolge der Ersatzuntertests fest
            if(pSession.getRawData(20) == 1)
            {
                // A raw value of exactly 1 in entry 20 puts subtest 12 before 10 as the substitute
                // for missing subtest 1, in both the full-scale table and secondary slot 2; any
                // other value, including 0, keeps 10 first.
                REPLACEMENT_IQ4to7.put(Integer.valueOf(1), new int[] {12, 10});
                REPLACEMENT_SECONDARY4to7[2].put(Integer.valueOf(1), new int[] {12, 10});
            }
            else
            {
                REPLACEMENT_IQ4to7.put(Integer.valueOf(1), new int[] {10, 12});
                REPLACEMENT_SECONDARY4to7[2].put(Integer.valueOf(1), new int[] {10, 12});
            }
            // Entry 21 does the same for missing subtest 5, again in both tables.
            if(pSession.getRawData(21) == 1)
            {
                REPLACEMENT_IQ4to7.put(Integer.valueOf(5), new int[] {12, 10});
                REPLACEMENT_SECONDARY4to7[2].put(Integer.valueOf(5), new int[] {12, 10});
            }
            else
            {
                REPLACEMENT_IQ4to7.put(Integer.valueOf(5), new int[] {10, 12});
                REPLACEMENT_SECONDARY4to7[2].put(Integer.valueOf(5), new int[] {10, 12});
            }
            // Entry 22 swaps 7 and 11 as substitutes for missing subtest 3 in the full-scale table
            // and secondary slot 1; secondary slot 3 keeps only 11.
            if(pSession.getRawData(22) == 1)
            {
                REPLACEMENT_IQ4to7.put(Integer.valueOf(3), new int[] {11, 7});
                REPLACEMENT_SECONDARY4to7[1].put(Integer.valueOf(3), new int[] {11, 7});
            }
            else
            {
                REPLACEMENT_IQ4to7.put(Integer.valueOf(3), new int[] {7, 11});
                REPLACEMENT_SECONDARY4to7[1].put(Integer.valueOf(3), new int[] {7, 11});
            }
        }
        
    }

    /**
     * Maps years and months to an age-group row from 0 to 18. Years 3 to 5 use quarter-year steps,
     * year 2 splits at month 9, and years 6 and 7 use four-month steps. Example: 3 years 4 months
     * fails 'pMonth < 3', passes 'pMonth < 6' and returns 3. A year outside 2 to 7, or 7 years
     * with 8 or more months, returns -1.
     */
    private static int getAgeIndex(int pYear, int pMonth)
    {
        if(pYear == 2)
        {
            if(pMonth < 9)
            {
                return 0;
            }
            return 1;
        }
        if(pYear == 3)
        {
            if(pMonth < 3)
            {
                return 2;
            }
            if(pMonth < 6)
            {
                return 3;
            }
            if(pMonth < 9)
            {
                return 4;
            }
            return 5;
        }
        if(pYear == 4)
        {
            if(pMonth < 3)
            {
                return 6;
            }
            if(pMonth < 6)
            {
                return 7;
            }
            if(pMonth < 9)
            {
                return 8;
            }
            return 9;
        }
        if(pYear == 5)
        {
            if(pMonth < 3)
            {
                return 10;
            }
            if(pMonth < 6)
            {
                return 11;
            }
            if(pMonth < 9)
            {
                return 12;
            }
            return 13;
        }
        if(pYear == 6)
        {
            if(pMonth < 4)
            {
                return 14;
            }
            if(pMonth < 8)
            {
                return 15;
            }
            return 16;
        }
        if(pYear == 7)
        {
            if(pMonth < 4)
            {
                return 17;
            }
            if(pMonth < 8)
            {
                return 18;
            }
            return -1;
        }
        return -1;
    }
    
    /**
     * Builds a 28-slot scaled-score array with -1 as the empty marker and fills slots 0 to 16 from
     * SubtestTable for the given age group, leaving slots 17 to 27 at -1. pRawData must hold at
     * least 17 entries, or the loop throws ArrayIndexOutOfBoundsException.
     */
    private static int[] getIndexValues(int pAgeGroup, int[] pRawData)
    {
        int[] index = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        for(int i = 0; i < 17; i++)
        {
            index[i] = SubtestTable.getValue(pAgeGroup, i, pRawData[i]);
        }
        return index;
    }

    //Rechenschritte 2-3 fuer 2-3
    private static void computeSecondaryDiscrepancy2to3(TestSession pSession)
    {
        //sekundaere Diskrepanzanalyse
        DifferenceValue[] subtest = new DifferenceValue[] {new DifferenceValue("Passiver Wortschatz-Test", "Bilder benennen")};
        // Compares subtest 13 with 14, then secondary index 2 with the full-scale IQ. Each
        // DifferenceValue gets its two values and a critical value even when one side is missing;
        // the base rate is looked up only when both sides are present, so a missing side leaves it
        // unset.
        subtest[0].setValue1(pSession.getIndexData(13));
        subtest[0].setValue2(pSession.getIndexData(14));
        // Significance level 5 of the session drives the critical values of the subtest pairs in
        // both secondary analyses.
        subtest[0].setCriticalValue(B7.getCriticalValue(pSession.getSignificance(5), 13, 14));
        // '>= 0' accepts a scaled score of 0; only -1 counts as missing.
        if(subtest[0].getValue1() >= 0 && subtest[0].getValue2() >= 0)
        {
            subtest[0].setBaserate(B8.getBaserate(TestLabel.SUBTEST_SHORT[13], TestLabel.SUBTEST_SHORT[14], subtest[0].getDifference()));
        }
        pSession.setSecondarySubtestDiscrepance(subtest);
        DifferenceValue[] scale = new DifferenceValue[] {new DifferenceValue("AFI", "G-IQ")};
        // Slot 2 of the secondary index scales is set against slot 5 of the primary scales, which
        // holds the full-scale IQ.
        scale[0].setValue1(pSession.getIndexScale2(2).getIndex());
        scale[0].setValue2(pSession.getIndexScale(5).getIndex());
        // When comparison setting 2 is 0, -1 goes to C9.getBaserate in place of the index; the
        // values stored in the DifferenceValue are not affected.
        int afi = pSession.getIndexScale2(2).getIndex();
        if(pSession.getComparison(2) == 0)
        {
            afi = -1;
        }
        // Row 0 here matches row 0 of the two-row loop in the 4-to-7 version, where it is likewise
        // the comparison with the full-scale IQ.
        scale[0].setCriticalValue(C8.getCriticalValue(0, pSession.getAge(), pSession.getSignificance(4)));
        if(scale[0].getValue1() >= 0 && scale[0].getValue2() >= 0)
        {
            scale[0].setBaserate(C9.getBaserate(afi, 0, scale[0].getDifference()));
        }
        pSession.setSecondaryScaleDiscrepance(scale);
    }
    
    //Rechenschritte 2-3 fuer 4-7
    private static void computeSecondaryDiscrepancy4to7(TestSession pSession)
    {
        //Prozess-Diskrepanzanalyse
        DifferenceValue[] process = new DifferenceValue[] {new DifferenceValue("Objekte markieren Unstrukturiert", "Objekte markieren Strukturiert")};
        // Same analysis as the 2-to-3 version, plus a process comparison of subtests 15 and 16 and
        // a second scale comparison of secondary index 2 with secondary index 3.
        process[0].setValue1(pSession.getIndexData(15));
        process[0].setValue2(pSession.getIndexData(16));
        process[0].setCriticalValue(B7.getCriticalValue(pSession.getSignificance(5), 15, 16));
        if(process[0].getValue1() >= 0 && process[0].getValue2() >= 0)
        {
            process[0].setBaserate(B8.getBaserate(TestLabel.SUBTEST_SHORT[15], TestLabel.SUBTEST_SHORT[16], process[0].getDifference()));
        }
        pSession.setProcessDiscrepance(process);
        
        //sekundaere Diskrepanzanalyse
        DifferenceValue[] subtest = new DifferenceValue[] {new DifferenceValue("Passiver Wortschatz-Test", "Bilder benennen")};
        subtest[0].setValue1(pSession.getIndexData(13));
        subtest[0].setValue2(pSession.getIndexData(14));
        subtest[0].setCriticalValue(B7.getCriticalValue(pSession.getSignificance(5), 13, 14));
        if(subtest[0].getValue1() >= 0 && subtest[0].getValue2() >= 0)
        {
            subtest[0].setBaserate(B8.getBaserate(TestLabel.SUBTEST_SHORT[13], TestLabel.SUBTEST_SHORT[14], subtest[0].getDifference()));
        }
        pSession.setSecondarySubtestDiscrepance(subtest);
        // Array position doubles as the C8 row and the C9 column in the loop below: 0 is the
        // comparison with the full-scale IQ, 1 the comparison with secondary index 3.
        DifferenceValue[] scale = new DifferenceValue[] {new DifferenceValue("AFI", "G-IQ"), new DifferenceValue("AFI", "KLI")};
        scale[0].setValue1(pSession.getIndexScale2(2).getIndex());
        scale[0].setValue2(pSession.getIndexScale(5).getIndex());
        scale[1].setValue1(pSession.getIndexScale2(2).getIndex());
        scale[1].setValue2(pSession.getIndexScale2(3).getIndex());
        int afi = pSession.getIndexScale2(2).getIndex();
        if(pSession.getComparison(2) == 0)
        {
            afi = -1;
        }
        for(int i = 0; i < scale.length; i++)
        {
            scale[i].setCriticalValue(C8.getCriticalValue(i, pSession.getAge(), pSession.getSignificance(4)));
            if(scale[i].getValue1() >= 0 && scale[i].getValue2() >= 0)
            {
                // afi is the same for both rows; only the column and the difference change.
                scale[i].setBaserate(C9.getBaserate(afi, i, scale[i].getDifference()));
            }
        }
        pSession.setSecondaryScaleDiscrepance(scale);
    }
    
    //Rechenschritt 1 fuer G-IQ
    private static void computeIndices4to7(TestSession pSession)
    {
        //Rechenschritt 1: Indees ermitteln (primaere Indices)
        int[][] value = new int[][] {
            {pSession.getIndexData(1), pSession.getIndexData(5)}, //SV
            {pSession.getIndexData(0), pSession.getIndexData(9)}, //VRV
            {pSession.getIndexData(2), pSession.getIndexData(6)}, //FS
            {pSession.getIndexData(4), pSession.getIndexData(8)}, //AGD
            {pSession.getIndexData(3), pSession.getIndexData(7)} //VG
        };
        // Builds five primary indices from fixed subtest pairs, then the full-scale IQ from
        // subtests 0 to 5 under the replacement rules, and stores each result as an IndexValue in
        // slots 0 to 5. Raw scores sit beside the scaled scores so that zero raw scores can be
        // counted; a pair is rejected when either scaled score is missing or both raw scores are
        // 0.
        int[][] rawValue =  new int[][] {
            {pSession.getRawData(1), pSession.getRawData(5)}, //SV
            {pSession.getRawData(0), pSession.getRawData(9)}, //VRV
            {pSession.getRawData(2), pSession.getRawData(6)}, //FS
            {pSession.getRawData(4), pSession.getRawData(8)}, //AGD
            {pSession.getRawData(3), pSession.getRawData(7)} //VG
        };
        // Per-index counters: scaled-score sum, missing members, zero raw scores and present
        // members.
        int[] sum = new int[5];
        int[] missing = new int[5];
        int[] zero = new int[5];
        int[] valid = new int[5];
        for(int k = 0; k < 5; k++)
        {
            for(int i = 0; i < value[k].length; i++)
            {
                // A scaled score of 0 is valid; only -1 marks a missing one.
                if(value[k][i] > -1)
                {
                    sum[k] += value[k][i];
                    valid[k]++;
                }
                else
                {
                    missing[k]++;
                }
                // Zero raw scores are counted even for a missing member, since this check looks
                // only at the raw array.
                if(rawValue[k][i] == 0)
                {
                    zero[k]++;
                }
                // Runs after each pair member. A sum set to -1 for a missing first member gets the
                // second value added and is then reset here, so any missing member ends at -1.
                // Example: scaled 12 and 9 with nonzero raws sum to 21; scaled -1 and 9 end at -1.
                if(missing[k] > 0)
                {
                    sum[k] = -1;
                }
                else if(zero[k] == 2)
                {
                    // Both raw scores of a pair being 0 also blocks the index, even when both
                    // scaled scores exist.
                    sum[k] = -1;
                }
            }
        }
        for(int i = 0; i < 5; i++)
        {
            // A fresh IndexValue is stored even when the index is blocked, so any result an
            // earlier run left in this slot is replaced.
            IndexValue v = new IndexValue();
            if(sum[i] == -1)
            {
                if(missing[i] > 0)
                {
                    pSession.addRemarks("Im primären Index '" + TestLabel.SCALE_LONG[i] + "' fehlt mindestens ein Untertest. Der Indexwert kann nicht berechnet werden.");
                }
                else if(zero[i] == 2)
                {
                    pSession.addRemarks("Im primären Index '" + TestLabel.SCALE_LONG[i] + "' wurde bei 2 Untertests eine Rohwertsumme von 0 Punkten erzielt. Der Indexwert darf deshalb nicht berechnet werden.");
                }
            }
            else
            {
                // The leading 1 is what this 4-to-7 path passes to every IndexTable and A12 call,
                // while the 2-to-3 path passes 0; i is the index number 0 to 4.
                v = IndexTable.getIndexValue(1, i, sum[i]);
            }
            pSession.setIndexScale(i, v);
            // Counts are stored whether or not a value was found; computePrimaryStrength4to7 later
            // sums them across all five indices.
            pSession.getIndexScale(i).setValid(valid[i]);
            pSession.getIndexScale(i).setZero(zero[i]);
            pSession.getIndexScale(i).setMissing(missing[i]);
            pSession.getIndexScale(i).setName(TestLabel.SCALE[i]);
        }
        // Slot 5 starts as a named placeholder so that it exists in every case; the branches below
        // replace it only when the full-scale IQ can be computed.
        pSession.setIndexScale(5, new IndexValue("G-IQ)"));
        
        //Rechenschritt 2: Akzeptanz pruefen
        //jetzt koennen wir die Akzeptanz pruefen
        //wir muessen aber die besondere Ersatzuntertestregelung beachteten
        int completeSumm = 0;
        // validList holds present core subtests and exchangeList the substitutes used. zeroList
        // holds members of both kinds with a raw score of 0, and missingList holds core subtests
        // without a score, whether replaced or not.
        ArrayList<Integer> validList = new ArrayList<Integer>();
        ArrayList<Integer> zeroList = new ArrayList<Integer>();
        ArrayList<Integer> missingList = new ArrayList<Integer>();
        ArrayList<Integer> exchangeList = new ArrayList<Integer>();
        // The core subtests for the full-scale IQ are 0 to 5; other subtests enter only as
        // substitutes.
        for(int i = 0; i < 6; i++)
        {
            if(pSession.getIndexData(i) > -1)
            {
                completeSumm += pSession.getIndexData(i);
                validList.add(Integer.valueOf(i));
                if(pSession.getRawData(i) == 0)
                {
                    zeroList.add(Integer.valueOf(i));
                }
            }
            else
            {
                // Every core number 0 to 5 has a key once initializeReplacements has run; with
                // empty tables the else branch records the subtest as missing without a
                // substitute.
                if(REPLACEMENT_IQ4to7.get(Integer.valueOf(i)) != null)
                {
                    missingList.add(Integer.valueOf(i));
                    // Candidates are tried in table order and the loop stops at the first present
                    // one, so at most one substitute is used for each missing subtest. Example:
                    // subtest 1 is missing, raw entry 20 is not 1 and subtest 10 has scaled 8; 8
                    // is added to the sum and 10 goes into exchangeList.
                    for(int j = 0; j < REPLACEMENT_IQ4to7.get(Integer.valueOf(i)).length; j++)
                    {
                        if(pSession.getIndexData(REPLACEMENT_IQ4to7.get(Integer.valueOf(i))[j]) > -1)
                        {
                            completeSumm += pSession.getIndexData(REPLACEMENT_IQ4to7.get(Integer.valueOf(i))[j]);
                            exchangeList.add(Integer.valueOf(REPLACEMENT_IQ4to7.get(Integer.valueOf(i))[j]));
                            if(pSession.getRawData(REPLACEMENT_IQ4to7.get(Integer.valueOf(i))[j]) == 0)
                            {
                                zeroList.add(Integer.valueOf(REPLACEMENT_IQ4to7.get(Integer.valueOf(i))[j]));
                            }
                            pSession.addRemarks("Zur Berechnung des Gesamt-IQ wurde der fehlende Untertest '" + TestLabel.SUBTEST[i] + "' durch den Ersatzuntertest '" + TestLabel.SUBTEST[REPLACEMENT_IQ4to7.get(Integer.valueOf(i))[j]] + "' ersetzt.");
                            break;
                        }
                    }
                }
                else
                {
                    missingList.add(Integer.valueOf(i));
                }
            }
        }
        //wenn alle 6 Untertests UND keine fehlenden -> gueltig
        if(validList.size() == 6 &&  missingList.size() == 0 && zeroList.size() <= 3)
        {
            // Six core scores present and at most three zero raw scores: the sum of the six scaled
            // scores goes straight to the norm table, so six scores of 10 look up 60.
            pSession.setIndexScale(5, IndexTable.getIndexValue(1, 5, completeSumm));
            pSession.getIndexScale(5).setName("G-IQ");
            pSession.getIndexScale(5).setValid(6);
        }
        //wenn genau 5 Untertests UND genau 1 Ersatzuntertest UND nicht mehr als 3 0-Werte -> gueltig
        else if(validList.size() == 5 && exchangeList.size() == 1 && zeroList.size() <= 3)
        {
            // Reached with one core subtest missing and replaced, so the sum still holds six
            // scaled scores; valid records 5, the number of present core subtests.
            pSession.setIndexScale(5, IndexTable.getIndexValue(1, 5, completeSumm));
            pSession.getIndexScale(5).setName("G-IQ");
            pSession.getIndexScale(5).setValid(5);
        }
        //wenn genau 5 Untertests UND kein zusaetzlicher Ersatzuntertest UND nicht mehr als 3 0-Werte -> hochgerechnet
        else if(validList.size() == 5 && exchangeList.size() == 0 && zeroList.size() <= 3)
        {
            // Five core scores and no substitute: the five-score sum passes through
            // A12.extrapolate before the lookup, and the result is flagged as interpolated.
            completeSumm = A12.extrapolate(1, completeSumm); //hochgerechneter Wert
            pSession.addRemarks("Der Gesamt-IQ wurde aus den Ergebnissen der fünf verfügbaren Untertests hochgerechnet.");
            pSession.setIndexScale(5, IndexTable.getIndexValue(1, 5, completeSumm));
            pSession.getIndexScale(5).setInterpolated(true);
            pSession.getIndexScale(5).setName("G-IQ");
            pSession.getIndexScale(5).setValid(5);
        }
        else if(missingList.size() > 1)
        {
            // Two or more missing core subtests, replaced or not, end here, since the branches
            // above need at least five present core scores.
            pSession.addRemarks("Der Gesamt-IQ darf nicht berechnet werden, da mehr als ein hierfür vorgesehener Untertest fehlt.");
            pSession.getIndexScale(5).setValid(0);
        }
        //zu viele Nullwerte oder zu wenig Untertests
        else if(validList.size() >= 5 && zeroList.size() > 3)
        {
            // Reached with five or six present core scores but more than three zero raw scores,
            // counting zeros among substitutes too.
            pSession.addRemarks("Der Gesamt-IQ darf nicht berechnet werden, da mehr als drei Rohwertsummen von 0 Punkten aufgetreten sind.");
            pSession.getIndexScale(5).setValid(0);
        }
        else if(validList.size() < 5 && exchangeList.size() == 0 && zeroList.size() > 3)
        {
            pSession.addRemarks("Der Gesamt-IQ darf nicht berechnet werden, da weniger als 5 der vorgesehenen Untertests zur Verfügung stehen und zusätzlich mehr als drei Rohwertsummen von 0 Punkten aufgetreten sind.");
            pSession.getIndexScale(5).setValid(0);
        }
        else
        {
            pSession.addRemarks("Der Gesamt-IQ kann nicht berechnet werden.");
            pSession.getIndexScale(5).setValid(0);
        }
        
        //missing/zero/exchange/Tests setzen
        pSession.getIndexScale(5).setZero(zeroList.size());
        // These counts and the test list are written in every case, so later steps can read them
        // even when no full-scale IQ exists.
        pSession.getIndexScale(5).setMissing(missingList.size());
        pSession.getIndexScale(5).setReplacement(exchangeList.size());
        pSession.getIndexScale(5).clearTests();
        // The test list holds the present core subtests first and then the substitutes;
        // computePrimaryStrengthSubtest4to7 averages over exactly these subtests.
        pSession.getIndexScale(5).addTests(validList);
        pSession.getIndexScale(5).addTests(exchangeList);
        //testList: Test-ID + Ersatztests
    }

  //Rechenschritt 1 fuer G-IQ
    private static void computeIndices2to3(TestSession pSession)
    {
        //Rechenschritt 1: Indees ermitteln (primaere Indices)
        int[][] value = new int[][] {
            {pSession.getIndexData(13), pSession.getIndexData(1)}, //SV
            {pSession.getIndexData(0), pSession.getIndexData(9)}, //VRV
            {}, //FS
            {pSession.getIndexData(4), pSession.getIndexData(8)}, //AGD
            {} //VG
        };
        // Same two-stage logic as the 4-to-7 version for the younger band. The primary indices
        // come from pairs (13,1), (0,9) and (4,8), while slots 2 and 4 hold empty rows, so their
        // counters stay 0 and no norm lookup is made for them.
        int[][] rawValue =  new int[][] {
            {pSession.getRawData(13), pSession.getRawData(1)}, //SV
            {pSession.getRawData(0), pSession.getRawData(9)}, //VRV
            {}, //FS
            {pSession.getRawData(4), pSession.getRawData(8)}, //AGD
            {} //VG
        };
        int[] sum = new int[5];
        int[] missing = new int[5];
        int[] zero = new int[5];
        int[] valid = new int[5];
        for(int k = 0; k < 5; k++)
        {
            // Empty rows skip this loop entirely, leaving the sum at 0 for slots 2 and 4.
            for(int i = 0; i < value[k].length; i++)
            {
                if(value[k][i] > -1)
                {
                    sum[k] += value[k][i];
                    valid[k]++;
                }
                else
                {
                    missing[k]++;
                }
                if(rawValue[k][i] == 0)
                {
                    zero[k]++;
                }
                if(missing[k] > 0)
                {
                    sum[k] = -1;
                }
                else if(zero[k] == 2)
                {
                    sum[k] = -1;
                }
            }
        }
        for(int i = 0; i < 5; i++)
        {
            IndexValue v = new IndexValue();
            if(sum[i] == -1)
            {
                if(missing[i] > 0)
                {
                    pSession.addRemarks("Im primären Index '" + TestLabel.SCALE_LONG[i] + "' fehlt mindestens ein Untertest. Der Indexwert kann nicht berechnet werden.");
                }
                else if(zero[i] == 2)
                {
                    pSession.addRemarks("Im primären Index '" + TestLabel.SCALE_LONG[i] + "' wurde bei 2 Untertests eine Rohwertsumme von 0 Punkten erzielt. Der Indexwert darf deshalb nicht berechnet werden.");
                }
            }
            else if(value[i].length > 0)
            {
                // The length check keeps slots 2 and 4, whose sum is 0 rather than -1, out of the
                // lookup; they get a default IndexValue with only their name and zero counts set.
                v = IndexTable.getIndexValue(0, i, sum[i]);
            }
            pSession.setIndexScale(i, v);
            pSession.getIndexScale(i).setValid(valid[i]);
            pSession.getIndexScale(i).setZero(zero[i]);
            pSession.getIndexScale(i).setMissing(missing[i]);
            pSession.getIndexScale(i).setName(TestLabel.SCALE[i]);
        }
        pSession.setIndexScale(5, new IndexValue("G-IQ)"));
        
        //Rechenschritt 2: Akzeptanz pruefen
        //jetzt koennen wir die Akzeptanz pruefen
        //wir muessen aber die besondere Ersatzuntertestregelung beachteten
        int completeSumm = 0;
        ArrayList<Integer> validList = new ArrayList<Integer>();
        ArrayList<Integer> zeroList = new ArrayList<Integer>();
        ArrayList<Integer> missingList = new ArrayList<Integer>();
        ArrayList<Integer> exchangeList = new ArrayList<Integer>();
        // Only the first five entries, 13, 0, 4, 1 and 9, are iterated as core subtests; 8 and 14
        // also appear as substitutes in REPLACEMENT_IQ2to3.
        int[] subtests = new int[] {13, 0, 4, 1, 9, 8, 14};
        for(int i = 0; i < 5; i++)
        {
            if(pSession.getIndexData(subtests[i]) > -1)
            {
                completeSumm += pSession.getIndexData(subtests[i]);
                validList.add(Integer.valueOf(subtests[i]));
                if(pSession.getRawData(subtests[i]) == 0)
                {
                    zeroList.add(Integer.valueOf(subtests[i]));
                }
            }
            else
            {
                // In this band only 13 and 4 have substitutes (14 and 8); a missing 0, 1 or 9 goes
                // straight into missingList.
                if(REPLACEMENT_IQ2to3.get(Integer.valueOf(subtests[i])) != null)
                {
                    missingList.add(Integer.valueOf(subtests[i]));
                    for(int j = 0; j < REPLACEMENT_IQ2to3.get(Integer.valueOf(subtests[i])).length; j++)
                    {
                        if(pSession.getIndexData(REPLACEMENT_IQ2to3.get(Integer.valueOf(subtests[i]))[j]) > -1)
                        {
                            completeSumm += pSession.getIndexData(REPLACEMENT_IQ2to3.get(Integer.valueOf(subtests[i]))[j]);
                            exchangeList.add(Integer.valueOf(REPLACEMENT_IQ2to3.get(Integer.valueOf(subtests[i]))[j]));
                            if(pSession.getRawData(REPLACEMENT_IQ2to3.get(Integer.valueOf(subtests[i]))[j]) == 0)
                            {
                                zeroList.add(Integer.valueOf(REPLACEMENT_IQ2to3.get(Integer.valueOf(subtests[i]))[j]));
                            }
                            pSession.addRemarks("Zur Berechnung des Gesamt-IQ wurde der fehlende Untertest '" + TestLabel.SUBTEST[subtests[i]] + "' durch den Ersatzuntertest '" + TestLabel.SUBTEST[REPLACEMENT_IQ2to3.get(Integer.valueOf(subtests[i]))[j]] + "' ersetzt.");
                            break;
                        }
                    }
                }
                else
                {
                    missingList.add(Integer.valueOf(subtests[i]));
                }
            }
        }
        //wenn alle 5 Untertests UND keine fehlenden -> gueltig
        if(validList.size() == 5 && missingList.size() == 0 && zeroList.size() <= 3)
        {
            // The thresholds are one lower than in the 4-to-7 band because five core subtests are
            // used instead of six.
            pSession.setIndexScale(5, IndexTable.getIndexValue(0, 5, completeSumm));
            pSession.getIndexScale(5).setName("G-IQ");
            pSession.getIndexScale(5).setValid(5);
        }
        //wenn genau 4 Untertests UND genau 1 Ersatzuntertest UND nicht mehr als 3 0-Werte -> gueltig
        else if(validList.size() == 4 && exchangeList.size() == 1 && zeroList.size() <= 3)
        {
            pSession.setIndexScale(5, IndexTable.getIndexValue(0, 5, completeSumm));
            pSession.getIndexScale(5).setName("G-IQ");
            pSession.getIndexScale(5).setValid(4);
        }
        //wenn genau 4 Untertests UND kein zusaetzlicher Ersatzuntertest UND nicht mehr als 3 0-Werte -> hochgerechnet
        else if(validList.size() == 4 && exchangeList.size() == 0 && zeroList.size() <= 3)
        {
            // Four present scores and no substitute: the sum is extrapolated with 0 as the leading
            // argument, the value this path passes to both A12 and IndexTable.
            completeSumm = A12.extrapolate(0, completeSumm); //hochgerechneter Wert
            pSession.addRemarks("Der Gesamt-IQ wurde aus den Ergebnissen der vier verfügbaren Untertests hochgerechnet.");
            pSession.setIndexScale(5, IndexTable.getIndexValue(0, 5, completeSumm));
            pSession.getIndexScale(5).setInterpolated(true);
            pSession.getIndexScale(5).setName("G-IQ");
            pSession.getIndexScale(5).setValid(4);
        }
        else if(missingList.size() > 1)
        {
            pSession.addRemarks("Der Gesamt-IQ darf nicht berechnet werden, da mehr als ein hierfür vorgesehener Untertest fehlt.");
            pSession.getIndexScale(5).setValid(0);
        }
        //zu viele Nullwerte oder zu wenig Untertests
        else if(validList.size() >= 4 && zeroList.size() > 3)
        {
            pSession.addRemarks("Der Gesamt-IQ darf nicht berechnet werden, da mehr als drei Rohwertsummen von 0 Punkten aufgetreten sind.");
            pSession.getIndexScale(5).setValid(0);
        }
        else if(validList.size() < 4 && exchangeList.size() == 0 && zeroList.size() > 3)
        {
            pSession.addRemarks("Der Gesamt-IQ darf nicht berechnet werden, da weniger als vier der vorgesehenen Untertests zur Verfügung standen und zusätzlich mehr als drei Rohwertsummen von 0 Punkten aufgetreten sind.");
            pSession.getIndexScale(5).setValid(0);
        }
        else
        {
            pSession.addRemarks("Der Gesamt-IQ kann nicht berechnet werden.");
            pSession.getIndexScale(5).setValid(0);
        }
        
        //missing/zero/exchange/Tests setzen
        pSession.getIndexScale(5).setZero(zeroList.size());
        pSession.getIndexScale(5).setMissing(missingList.size());
        pSession.getIndexScale(5).setReplacement(exchangeList.size());
        pSession.getIndexScale(5).clearTests();
        pSession.getIndexScale(5).addTests(validList);
        pSession.getIndexScale(5).addTests(exchangeList);
        //testList: Test-ID + Ersatztests
    }
    
    //Rechenschritt 2 fuer 4-7
    private static void computeSecondaryIndices4to7(TestSession pSession)
    {
        // Members of the secondary indices, one row per index k. The same subtest can belong to
        // several rows; for example, subtest 0 is in rows 1 and 2.
        int[][] secondaryIndex = new int[][] {
                new int[] {13, 14},
                new int[] {0, 2, 3, 4, 6},
                new int[] {0, 1, 2, 5},
                new int[] {3, 4, 7, 8}
        };
        
        // Allowed number of zero raw scores for each secondary index; one more blocks it.
        int[] maxZero = new int[] {1, 3, 2, 2};
        
        int[] sum = new int[4];
        int[] missing = new int[4];
        int[] zero = new int[4];
        int[] valid = new int[4];
        int[] replacement = new int[4];
        for(int k = 0; k < 4; k++)
        {
            for(int i = 0; i < secondaryIndex[k].length; i++)
            {
                int value = pSession.getIndexData(secondaryIndex[k][i]);
                if(value > -1)
                {
                    sum[k] += value;
                    valid[k]++;
                    //nullwerte merken
                    if(pSession.getRawData(secondaryIndex[k][i]) == 0)
                    {
                        zero[k]++;
                    }
                }
                else
                {
                    // A missing member counts as missing even when a substitute is found, so below
                    // it is valid plus replacement, not valid alone, that is compared with the row
                    // length.
                    missing[k]++;
                    //schauen ob es Ersatztest gibt
                    int[] replace = (int[])REPLACEMENT_SECONDARY4to7[k].get(Integer.valueOf(secondaryIndex[k][i]));
                    // Row k's own map is used, so one missing subtest can have different
                    // substitutes in different indices; subtest 3 gets 7 or 11 in row 1 but only
                    // 11 in row 3.
                    if(replace != null)
                    {
                        //Wert des Ersatzuntertests herausfinden
                        for(int l = 0; l < replace.length; l++)
                        {
                            // The first present candidate wins, as with the full-scale IQ.
                            if(pSession.getIndexData(replace[l]) > -1)
                            {
                                sum[k] += pSession.getIndexData(replace[l]);
                                replacement[k]++;
                                pSession.addRemarks("Zur Berechnung des sekundären Index '" + TestLabel.SCALE2_LONG[k] + "' wurde der fehlende Untertest '" + TestLabel.SUBTEST[secondaryIndex[k][i]] + "' durch den Ersatzuntertest '" + TestLabel.SUBTEST[replace[l]] + "' ersetzt.");
                                if(pSession.getRawData(replace[l]) == 0)
                                {
                                    zero[k]++;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            IndexValue v = new IndexValue();
            // More than one substitute blocks the index outright; this is checked before the zero
            // limit, so the remark names only this reason.
            if(replacement[k] > 1)
            {
                pSession.addRemarks("Im sekundären Index '" + TestLabel.SCALE2_LONG[k] + "' müssen zu viele fehlende Werte ersetzt werden. Der Indexwert darf deshalb nicht berechnet werden.");
                sum[k] = -1;
            }
            else if(zero[k] > maxZero[k])
            {
                pSession.addRemarks("Im sekundären Index '" + TestLabel.SCALE2_LONG[k] + "' wurde bei " + zero[k] + " Untertests eine Rohwertsumme von 0 Punkten erzielt. Der Indexwert darf deshalb nicht berechnet werden.");
                sum[k] = -1;
            }
            else if(valid[k] != secondaryIndex[k].length && secondaryIndex[k].length != valid[k] + replacement[k])
            {
                // Reached when some member has neither a score nor a substitute. Example: in row 2
                // with subtest 1 missing and 10 present, valid 3 plus replacement 1 equals the
                // length 4, so the index is computed if the zero limit holds. With 10 and 12 both
                // missing, the row stops here.
                pSession.addRemarks("Im sekundären Index '" + TestLabel.SCALE2_LONG[k] + "' stehen nicht genügend gültige Werte zur Verfügung. Der Indexwert darf deshalb nicht berechnet werden.");
                sum[k] = -1;
            }
            else
            {
                // k + 6 turns secondary index k into IndexTable scale numbers 6 to 9, after the
                // primary scale numbers 0 to 5.
                v = IndexTable.getIndexValue(1, k + 6, sum[k]);
            }
            pSession.setIndexScale2(k, v);
            pSession.getIndexScale2(k).setValid(valid[k]);
            pSession.getIndexScale2(k).setZero(zero[k]);
            pSession.getIndexScale2(k).setMissing(missing[k]);
            pSession.getIndexScale2(k).setName(TestLabel.SCALE2[k]);
        }
    }
    
    /**
     * Secondary indices for the 2-to-3 band: three rows instead of four, with the same acceptance
     * rules, scale numbers 6 to 8 and leading argument 0 for IndexTable.
     */
    private static void computeSecondaryIndices2to3(TestSession pSession)
    {
        int[][] secondaryIndex = new int[][] {
                new int[] {13, 14},
                new int[] {0, 4, 8, 9},
                new int[] {0, 1, 9, 13}
        };
        
        int[] maxZero = new int[] {1, 2, 2};
        
        int[] sum = new int[3];
        int[] missing = new int[3];
        int[] zero = new int[3];
        int[] valid = new int[3];
        int[] replacement = new int[3];
        for(int k = 0; k < 3; k++)
        {
            for(int i = 0; i < secondaryIndex[k].length; i++)
            {
                int value = pSession.getIndexData(secondaryIndex[k][i]);
                if(value > -1)
                {
                    sum[k] += value;
                    valid[k]++;
                    //nullwerte merken
                    if(pSession.getRawData(secondaryIndex[k][i]) == 0)
                    {
                        zero[k]++;
                    }
                }
                else
                {
                    missing[k]++;
                    //schauen ob es Ersatztest gibt
                    int[] replace = (int[])REPLACEMENT_SECONDARY2to3[k].get(Integer.valueOf(secondaryIndex[k][i]));
                    // Only row 2 has a table entry (13 replaced by 14); members of the other rows
                    // find no substitute.
                    if(replace != null)
                    {
                        //Wert des Ersatzuntertests herausfinden
                        for(int l = 0; l < replace.length; l++)
                        {
                            if(pSession.getIndexData(replace[l]) > -1)
                            {
                                sum[k] += pSession.getIndexData(replace[l]);
                                replacement[k]++;
                                pSession.addRemarks("Zur Berechnung des sekundären Index '" + TestLabel.SCALE2_LONG[k] + "' wurde der fehlende Untertest '" + TestLabel.SUBTEST[secondaryIndex[k][i]] + "' durch den Ersatzuntertest '" + TestLabel.SUBTEST[replace[l]] + "' ersetzt.");
                                if(pSession.getRawData(replace[l]) == 0)
                                {
                                    zero[k]++;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            IndexValue v = new IndexValue();
            if(replacement[k] > 1)
            {
                pSession.addRemarks("Im sekundären Index '" + TestLabel.SCALE2_LONG[k] + "' müssen zu viele fehlende Werte ersetzt werden. Der Indexwert darf deshalb nicht berechnet werden.");
                sum[k] = -1;
            }
            else if(zero[k] > maxZero[k])
            {
                pSession.addRemarks("Im sekundären Index '" + TestLabel.SCALE2_LONG[k] + "' wurde bei " + zero[k] + " Untertests eine Rohwertsumme von 0 Punkten erzielt. Der Indexwert darf deshalb nicht berechnet werden.");
                sum[k] = -1;
            }
            else if(valid[k] != secondaryIndex[k].length && secondaryIndex[k].length != valid[k] + replacement[k])
            {
                pSession.addRemarks("Im sekundären Index '" + TestLabel.SCALE2_LONG[k] + "' stehen nicht genügend gültige Werte zur Verfügung. Der Indexwert darf deshalb nicht berechnet werden.");
                sum[k] = -1;
            }
            else
            {
                // Same k + 6 numbering as the 4-to-7 version, with leading argument 0.
                v = IndexTable.getIndexValue(0, k + 6, sum[k]);
            }
            pSession.setIndexScale2(k, v);
            pSession.getIndexScale2(k).setValid(valid[k]);
            pSession.getIndexScale2(k).setZero(zero[k]);
            pSession.getIndexScale2(k).setMissing(missing[k]);
            pSession.getIndexScale2(k).setName(TestLabel.SCALE2[k]);
        }
    }
    
    /**
     * Compares each primary index with a reference value. The reference is the mean of all five
     * indices when every subtest and index is present, and the full-scale IQ otherwise. Results go
     * into five DifferenceValues; if neither reference is usable, only the index names and values
     * are filled and a remark is added.
     */
    private static void computePrimaryStrength4to7(TestSession pSession)
    {
        //test fuer MIW/G-IQ
        int valid = pSession.getIndexScale(0).getValid()
                + pSession.getIndexScale(1).getValid()
                + pSession.getIndexScale(2).getValid()
                + pSession.getIndexScale(3).getValid()
                + pSession.getIndexScale(4).getValid();
        int zero = pSession.getIndexScale(0).getZero()
                + pSession.getIndexScale(1).getZero()
                + pSession.getIndexScale(2).getZero()
                + pSession.getIndexScale(3).getZero()
                + pSession.getIndexScale(4).getZero();
        // Counts primary indices that have a value; the mean needs all five.
        int validIndex = 0;
        for(int i = 0; i < 5; i++)
        {
            if(pSession.getIndexScale(i).getIndex() > -1)
            {
                validIndex++;
            }
        }
        //MIW wenn genug Indexwerte vorhanden
        String scale2 = "MIW";
        float sum = 0;
        // Code passed to B1.getCriticalValue: 0 while the mean is the reference, 1 once the
        // full-scale IQ takes its place.
        int comparison = 0; //0 = MIW, 1 = G-IQ
        boolean isMIW = true;
        DifferenceValue[] diff = new DifferenceValue[] {
                new DifferenceValue(),
                new DifferenceValue(),
                new DifferenceValue(),
                new DifferenceValue(),
                new DifferenceValue()
        };
        // Ten present subtests means both members of all five pairs, with at most five zero raw
        // scores among them. Example: indices 100, 110, 95, 105 and 90 give a reference of 100.0.
        if(valid == 10 && zero <= 5 && validIndex == 5)
        {
            //MIW
            for(int i = 0; i < 5; i++)
            {
                sum += pSession.getIndexScale(i).getIndex();
            }
            sum = sum / 5f;
        }
        else if(pSession.getIndexScale(5).getIndex() > 0)
        {
            // The full-scale IQ is used only when its index is above 0.
            scale2 = "G-IQ";
            comparison = 1;
            isMIW = false;
            sum = pSession.getIndexScale(5).getIndex();
        }
        //berechnen
        if(sum > 0)
        {
            // Reached only when a reference exists (sum above 0); the full-scale IQ passed to B2
            // becomes -1 when comparison setting 0 is 0.
            int iq = pSession.getIndexScale(5).getIndex();
            if(pSession.getComparison(0) == 0)
            {
                iq = -1;
            }
            for(int i = 0; i < 5; i++)
            {
                diff[i].setScale1(pSession.getIndexScale(i).getName());
                diff[i].setScale2(scale2);
                diff[i].setValue1(pSession.getIndexScale(i).getIndex());
                // The reference is a float, so a mean such as 101.4 keeps its fraction.
                diff[i].setValue2(sum);
                diff[i].setCriticalValue(
                           B1.getCriticalValue(comparison,
                                               pSession.getAge(),
                                               pSession.getSignificance(0),
                                               i
                           )
                );
                // Concatenating with an empty string turns B2's result into the String given to
                // setBaserate.
                diff[i].setBaserate(B2.getBaserate(iq, i, diff[i].getDifference(), isMIW) + "");
            }
        }
        else
        {
            //fuellen
            for(int i = 0; i < 5; i++)
            {
                // Without a reference, scale2, value2, the critical value and the base rate keep
                // their DifferenceValue defaults.
                diff[i].setScale1(pSession.getIndexScale(i).getName());
                diff[i].setValue1(pSession.getIndexScale(i).getIndex());
            }
            pSession.addRemarks("Die Primäranalyse individueller Stärken und Schwächen auf Indexebene (Tab. F) kann nicht durchgeführt werden, da keiner der beiden Vergleichswerte berechnet werden konnte.");
        }
        
        //Wert uebertragen
        pSession.setScaleStrength(diff);
    }
    
    /**
     * Younger-band version working on the scale numbers in the first three slots of
     * TestLabel.EARLY_SCALE, while the present-subtest and zero totals are read from scales 0, 1
     * and 3 directly. The limits are six present subtests, three zeros and three indices, and the
     * mean divides by 3.
     */
    private static void computePrimaryStrength2to3(TestSession pSession)
    {
        //test fuer MIW/G-IQ
        int valid = pSession.getIndexScale(0).getValid()
                + pSession.getIndexScale(1).getValid()
                + pSession.getIndexScale(3).getValid();
        int zero = pSession.getIndexScale(0).getZero()
                + pSession.getIndexScale(1).getZero()
                + pSession.getIndexScale(3).getZero();
        int validIndex = 0;
        for(int i = 0; i < 3; i++)
        {
            if(pSession.getIndexScale(TestLabel.EARLY_SCALE[i]).getIndex() > -1)
            {
                validIndex++;
            }
        }
        //MIW wenn genug Indexwerte vorhanden
        String scale2 = "MIW";
        float sum = 0;
        int comparison = 0; //0 = MIW, 1 = G-IQ
        boolean isMIW = true;
        DifferenceValue[] diff = new DifferenceValue[] {
                new DifferenceValue(),
                new DifferenceValue(),
                new DifferenceValue()
        };
        if(valid == 6 && zero <= 3 && validIndex == 3)
        {
            //MIW
            for(int i = 0; i < 3; i++)
            {
                sum += pSession.getIndexScale(TestLabel.EARLY_SCALE[i]).getIndex();
            }
            sum = sum / 3f;
        }
        else if(pSession.getIndexScale(5).getIndex() > 0)
        {
            scale2 = "G-IQ";
            comparison = 1;
            isMIW = false;
            sum = pSession.getIndexScale(5).getIndex();
        }
        //berechnen
        if(sum > 0)
        {
            int iq = pSession.getIndexScale(5).getIndex();
            // Same -1 substitution for comparison setting 0 as in the 4-to-7 version.
            if(pSession.getComparison(0) == 0)
            {
                iq = -1;
            }
            for(int i = 0; i < 3; i++)
            {
                diff[i].setScale1(pSession.getIndexScale(TestLabel.EARLY_SCALE[i]).getName());
                diff[i].setScale2(scale2);
                diff[i].setValue1(pSession.getIndexScale(TestLabel.EARLY_SCALE[i]).getIndex());
                diff[i].setValue2(sum);
                diff[i].setCriticalValue(
                           B1.getCriticalValue(
                                               comparison,
                                               pSession.getAge(),
                                               pSession.getSignificance(0),
                                               TestLabel.EARLY_SCALE[i]
                           )
                );
                // The scale number taken from EARLY_SCALE, not the loop position i, is passed to
                // B1 and B2; the 4-to-7 version passes i, which there is the scale number itself.
                diff[i].setBaserate(B2.getBaserate(iq, TestLabel.EARLY_SCALE[i], diff[i].getDifference(), isMIW) + "");
            }
        }
        else
        {
            //fuellen
            for(int i = 0; i < TestLabel.EARLY_SCALE.length - 1; i++)
            {
                diff[i].setScale1(pSession.getIndexScale(TestLabel.EARLY_SCALE[i]).getName());
                diff[i].setValue1(pSession.getIndexScale(TestLabel.EARLY_SCALE[i]).getIndex());
            }
            pSession.addRemarks("Die Primäranalyse individueller Stärken und Schwächen auf Indexebene (Tab. F) kann nicht durchgeführt werden, da keiner der beiden Vergleichswerte berechnet werden konnte.");
        }
        
        //Wert uebertragen
        pSession.setScaleStrength(diff);
    }
    
    /**
     * Compares each of the ten primary subtests with a reference mean. WMW-P, the mean of all ten
     * scaled scores, applies when none is missing and all five primary indices exist; otherwise
     * WMW-G, the mean of the scaled scores in the full-scale IQ's test list, applies. Rows follow
     * the primary pairs (1,5), (0,9), (2,6), (4,8) and (3,7). A row filled by a substitute from
     * that list uses the critical value and base rate of the subtest it replaced and is marked '
     * (ERS)'.
     */
    private static void computePrimaryStrengthSubtest4to7(TestSession pSession)
    {
        //fuer 4-7
        //Index zu jeden Test hinzugesellen
        int[] index = new int[] {1, 5, 0, 9, 2, 6, 4, 8, 3, 7};
        int[] subtestIndex = new int[index.length];
        // Starts equal to index; a position changed below marks that row as a substitute row.
        int[] realIndex = new int[] {1, 5, 0, 9, 2, 6, 4, 8, 3, 7};
        DifferenceValue[] diffS = new DifferenceValue[index.length];
        float sum = 0; //MIW/GIQ
        int missing = 0; //Anzahl fehlender Untertests
        boolean isWMWP = true; //WMW-P oder WMW-G?
        String scale2 = "";
        for(int i = 0; i < index.length; i++)
        {
            subtestIndex[i] = pSession.getIndexData(index[i]);
            diffS[i] = new DifferenceValue();
            diffS[i].setScale1(TestLabel.SUBTEST[index[i]]);
            // Missing subtests are counted but not added, so the sum feeds the WMW-P mean only
            // when missing is 0.
            if(subtestIndex[i] == -1)
            {
                missing++;
            }
            else
            {
                sum = sum + subtestIndex[i];
            }
        }
        //WMW-G, wenn ein gueltiger G-IQ vorliegt
        boolean indexAvailable = true;
        for(int i = 0; i < 5; i++)
        {
            if(pSession.getIndexScale(i).getIndex() < 0)
            {
                indexAvailable = false;
                break;
            }
        }
        boolean failed = false;
        // Example: ten scores summing to 103 give a WMW-P reference of 10.3.
        if(missing == 0 && indexAvailable)
        {
            scale2 = "WMW-P";
            sum = sum / 10;
        }
        else if(pSession.getIndexScale(5).getIndex() > -1
                && (pSession.getIndexScale(5).getTestList().size() == 6 || pSession.getIndexScale(5).getTestList().size() == 5)
                && pSession.getIndexScale(5).getZero() <= 3)
        {
            // Requires a full-scale IQ index above -1, five or six subtests in its test list and
            // at most three zero raw scores recorded for it.
            scale2 = "WMW-G";
            // The sum over the ten subtests is discarded; the mean now covers the full-scale IQ's
            // subtests, including any substitute. Example: six scores totalling 61 give 10.1666…,
            // rounded to 10.17 below.
            sum = 0;
            //nun Mittelwert der Wertpunkte berechnen
            for(int i = 0; i < pSession.getIndexScale(5).getTestList().size(); i++)
            {
                sum += pSession.getIndexData(pSession.getIndexScale(5).getTestList().get(i));
            }
            sum = sum / pSession.getIndexScale(5).getTestList().size();
            // From here on B3 and B4 receive isWMWP as false.
            isWMWP = false;
            //wir muessen nun fuer Ersatzuntertests einspringen
            if(pSession.getIndexScale(5).getTestList().contains(9))
            {
                // Subtest 9 can be in the test list only as a substitute, since the core subtests
                // are 0 to 5; its row, position 3, is then linked to subtest 0, so the row no
                // longer equals its index entry.
                realIndex[3] = 0;
            }
            // Likewise 6 standing in for 2 at position 5, 8 for 4 at position 7, and 7 for 3 at
            // position 9.
            if(pSession.getIndexScale(5).getTestList().contains(6))
            {
                realIndex[5] = 2;
            }
            if(pSession.getIndexScale(5).getTestList().contains(8))
            {
                realIndex[7] = 4;
            }
            if(pSession.getIndexScale(5).getTestList().contains(7))
            {
                realIndex[9] = 3;
            }
        }
        else
        {
            failed = true;
            pSession.addRemarks("Die Primäranalyse individueller Stärken und Schwächen auf Untertestebene (Tab. F) kann nicht durchgeführt werden, da keiner der beiden Vergleichswerte berechnet werden konnte.");
        }
        if(!failed)
        {
            // Rounded before use, so the stored reference and every difference use the two-decimal
            // value.
            sum = MathUtils.round(sum, 2);
            //berechnen
            for(int i = 0; i < diffS.length; i++)
            {
                diffS[i].setScale2(scale2);
                diffS[i].setValue2(sum);
                diffS[i].setValue1(subtestIndex[i]);
                diffS[i].setValue1(pSession.getIndexData(index[i]));
                //entspricht Ersatzuntertest dem normalen?
                if(index[i] == realIndex[i])
                {
                    //mit normalen kritischen Werten & Grundraten vergleichen
                    diffS[i].setCriticalValue(
                            B3.getCriticalValue(
                                                isWMWP,
                                                pSession.getAge(), 
                                                pSession.getSignificance(1), 
                                                TestLabel.SUBTEST_SHORT[index[i]]
                            )
                    );
                    diffS[i].setBaserate(
                            B4.getBaseRate(
                                    isWMWP,
                                    diffS[i].getDifference(),
                                    TestLabel.SUBTEST_SHORT[index[i]]
                            )
                    );
                }
                else
                {
                    // Each matching check also adds its remark; the last matching check sets the
                    // label that goes to B3 and B4.
                    String replacedSubtest = "";
                    if(realIndex[3] == 0)
                    {
                        replacedSubtest = "MT";
                        pSession.addRemarks("Da der Untertest 'Figuren legen' als Ersatz für den 'Mosaik-Test' verwendet wurde, wurden bei der Primäranalyse individueller Stärken und Schwächen auf Untertestebene (Tab. F) der kritische Wert und die Grundrate für den 'Mosaik-Test' herangezogen.");
                    }
                    if(realIndex[5] == 2)
                    {
                        replacedSubtest = "MZ";
                        pSession.addRemarks("Da der Untertest 'Bildkonzepte' als Ersatz für den 'Matrizen-Test' verwendet wurde, wurden bei der Primäranalyse individueller Stärken und Schwächen auf Untertestebene (Tab. F) der kritische Wert und die Grundrate für den 'Matrizen-Test' herangezogen.");
                    }
                    if(realIndex[7] == 4)
                    {
                        replacedSubtest = "BW";
                        pSession.addRemarks("Da der Untertest 'Tiere platzieren' als Ersatz für 'Bilder wiedererkennen' verwendet wurde, wurden bei der Primäranalyse individueller Stärken und Schwächen auf Untertestebene (Tab. F) der kritische Wert und die Grundrate für 'Bilder wiedererkennen' herangezogen.");
                    }
                    if(realIndex[9] == 3)
                    {
                        replacedSubtest = "ISU";
                        pSession.addRemarks("Da der Untertest 'Objekte markieren' als Ersatz für 'Insekten-Suche' verwendet wurde, wurden bei der Primäranalyse individueller Stärken und Schwächen auf Untertestebene (Tab. F) der kritische Wert und die Grundrate für 'Insekten-Suche' herangezogen.");
                    }
                    //mit kritischen Werten & Grundraten des ersetzten Untertests vergleichen
                    diffS[i].setCriticalValue(
                            B3.getCriticalValue(
                                                isWMWP,
                                                pSession.getAge(), 
                                                pSession.getSignificance(1), 
                                                replacedSubtest
                            )
                    );
                    diffS[i].setBaserate(
                            B4.getBaseRate(
                                    isWMWP,
                                    diffS[i].getDifference(),
                                    replacedSubtest
                            )
                    );
                    // The marker is appended to the row name so the substitute comparison shows in
                    // the output.
                    diffS[i].setScale1(diffS[i].getScale1() + " (ERS)");
                }
            }
        }
    
        //Wert uebertragen
        pSession.setSubtestStrength(diffS);
    }
    
    /**
     * Younger-band version over subtests 13, 1, 0, 9, 4 and 8, with the same WMW-P and WMW-G
     * choice. WMW-G needs four or five subtests in the full-scale IQ's test list, and only subtest
     * 8 standing in for 4 produces a substitute row.
     */
    private static void computePrimaryStrengthSubtest2to3(TestSession pSession)
    {
        //fuer 2-3
        //Index zu jeden Test hinzugesellen
        int[] index = new int[] {13, 1, 0, 9, 4, 8};
        int[] realIndex = new int[] {13, 1, 0, 9, 4, 8};
        int[] subtestIndex = new int[index.length];
        DifferenceValue[] diffS = new DifferenceValue[index.length];
        float sum = 0; //MIW/GIQ
        int missing = 0; //Anzahl fehlender Untertests
        boolean isWMWP = true; //WMW-P oder WMW-G?
        String scale2 = "";
        for(int i = 0; i < index.length; i++)
        {
            subtestIndex[i] = pSession.getIndexData(index[i]);
            diffS[i] = new DifferenceValue();
            diffS[i].setScale1(TestLabel.SUBTEST[index[i]]);
            if(subtestIndex[i] == -1)
            {
                missing++;
            }
            else
            {
                sum = sum + subtestIndex[i];
            }
        }
        //WMW-G, wenn ein gueltiger G-IQ vorliegt
        boolean indexAvailable = true;
        for(int i = 0; i < 3; i++)
        {
            if(pSession.getIndexScale(TestLabel.EARLY_SCALE[i]).getIndex() < 0)
            {
                indexAvailable = false;
                break;
            }
        }
        boolean failed = false;
        if(missing == 0 && indexAvailable)
        {
            scale2 = "WMW-P";
            // The mean here is over six scaled scores.
            sum = sum / index.length;
        }
        else if(pSession.getIndexScale(5).getIndex() > -1
                && (pSession.getIndexScale(5).getTestList().size() == 5 || pSession.getIndexScale(5).getTestList().size() == 4)
                && pSession.getIndexScale(5).getZero() <= 3)
        {
            scale2 = "WMW-G";
            sum = 0;
            //nun Mittelwert der Wertpunkte berechnen
            for(int i = 0; i < pSession.getIndexScale(5).getTestList().size(); i++)
            {
                sum += pSession.getIndexData(pSession.getIndexScale(5).getTestList().get(i));
            }
            sum = sum / pSession.getIndexScale(5).getTestList().size();
            isWMWP = false;
            //wir muessen nun fuer Ersatzuntertests einspringen
            if(pSession.getIndexScale(5).getTestList().contains(8))
            {
                // Subtest 8 is at position 5; linking it to 4 makes that row use the critical
                // value and base rate under the label 'BW'.
                realIndex[5] = 4;
            }
        }
        else
        {
            failed = true;
            pSession.addRemarks("Die Primäranalyse individueller Stärken und Schwächen auf Untertestebene (Tab. F) kann nicht durchgeführt werden, da keiner der beiden Vergleichswerte berechnet werden konnte.");
        }
        if(!failed)
        {
            sum = MathUtils.round(sum, 2);
            //berechnen
            for(int i = 0; i < diffS.length; i++)
            {
                diffS[i].setScale2(scale2);
                diffS[i].setValue2(sum);
                diffS[i].setValue1(subtestIndex[i]);
                diffS[i].setValue1(pSession.getIndexData(index[i]));
                //entspricht Ersatzuntertest dem normalen?
                if(index[i] == realIndex[i])
                {
                    //mit normalen kritischen Werten & Grundraten vergleichen
                    diffS[i].setCriticalValue(
                            B3.getCriticalValue(
                                                isWMWP,
                                                pSession.getAge(), 
                                                pSession.getSignificance(1), 
                                                TestLabel.SUBTEST_SHORT[index[i]]
                            )
                    );
                    diffS[i].setBaserate(
                            B4.getBaseRate(
                                    isWMWP,
                                    diffS[i].getDifference(),
                                    TestLabel.SUBTEST_SHORT[index[i]]
                            )
                    );
                }
                else
                {
                    String replacedSubtest = "";
                    if(realIndex[5] == 4)
                    {
                        replacedSubtest = "BW";
                        pSession.addRemarks("Da der Untertest 'Tiere platzieren' als Ersatz für 'Bilder wiedererkennen' verwendet wurde, wurden bei der Primäranalyse individueller Stärken und Schwächen auf Untertestebene (Tab. F) der kritische Wert und die Grundrate für 'Bilder wiedererkennen' herangezogen.");
                    }
                    //mit kritischen Werten & Grundraten des ersetzten Untertests vergleichen
                    diffS[i].setCriticalValue(
                            B3.getCriticalValue(
                                                isWMWP,
                                                pSession.getAge(), 
                                                pSession.getSignificance(1), 
                                                replacedSubtest
                            )
                    );
                    diffS[i].setBaserate(
                            B4.getBaseRate(
                                    isWMWP,
                                    diffS[i].getDifference(),
                                    replacedSubtest
                            )
                    );
                    diffS[i].setScale1(diffS[i].getScale1() + " (ERS)");
                }
            }
        }
    
        //Wert uebertragen
        pSession.setSubtestStrength(diffS);
    }
    
    
    /**
     * Compares the younger band's primary indices in pairs, then the two subtests within each of
     * its three primary pairs. Critical values are set for every pair, but base rates only when
     * both sides are present.
     */
    private static void computePrimaryDiscrepancy2to3(TestSession pSession)
    {
        DifferenceValue[] scale = new DifferenceValue[3];
        int nr = 0;
        // Here the full-scale IQ passed to B6 becomes 0, not -1, when comparison setting 1 is 0.
        int iq = pSession.getIndexScale(5).getIndex();
        if(pSession.getComparison(1) == 0)
        {
            iq = 0;
        }
        // Column passed to B6 for each of the three pair slots, in the order the nested loop fills
        // them.
        int[] comp = new int[] {0, 2, 5};
        for(int i = 0; i < TestLabel.EARLY_SCALE.length - 2; i++)
        {
            for(int j = i + 1; j < TestLabel.EARLY_SCALE.length - 1; j++)
            {
                scale[nr] = new DifferenceValue();
                scale[nr].setValue1(pSession.getIndexScale(TestLabel.EARLY_SCALE[i]).getIndex());
                scale[nr].setValue2(pSession.getIndexScale(TestLabel.EARLY_SCALE[j]).getIndex());
                scale[nr].setScale1(pSession.getIndexScale(TestLabel.EARLY_SCALE[i]).getName());
                scale[nr].setScale2(pSession.getIndexScale(TestLabel.EARLY_SCALE[j]).getName());
                scale[nr].setCriticalValue(B5.getCriticalValue(TestLabel.EARLY_SCALE[i], TestLabel.EARLY_SCALE[j], pSession.getAge(), pSession.getSignificance(2)));
                // Index presence here requires a value above 0, while the subtest pairs below
                // accept 0.
                if(scale[nr].getValue1() > 0 && scale[nr].getValue2() > 0)
                {
                    scale[nr].setBaserate(B6.getBaserate(iq, comp[nr], scale[nr].getDifference()));
                }
                nr++;
            }
        }
        pSession.setScaleDiscrepance(scale);
        
        //Diskrepanzanalyse primärer Untertests
        int[][] index = new int[][] {{13, 1}, {0, 9}, {4, 8}};
        DifferenceValue[] sub = new DifferenceValue[index.length];
        nr = 0;
        for(int i = 0; i < index.length; i++)
        {
            sub[i] = new DifferenceValue();
            sub[i].setValue1(pSession.getIndexData(index[i][0]));
            sub[i].setValue2(pSession.getIndexData(index[i][1]));
            sub[i].setScale1(TestLabel.SUBTEST[index[i][0]]);
            sub[i].setScale2(TestLabel.SUBTEST[index[i][1]]);
            // Significance level 3 serves the subtest pairs and level 2 the index pairs.
            sub[i].setCriticalValue(B7.getCriticalValue(pSession.getSignificance(3), index[i][0], index[i][1]));
            if(sub[i].getValue1() >= 0 && sub[i].getValue2() >= 0)
            {
                sub[i].setBaserate(B8.getBaserate(TestLabel.SUBTEST_SHORT[index[i][0]], TestLabel.SUBTEST_SHORT[index[i][1]], sub[i].getDifference()) + "");
            }
        }
        pSession.setSubtestDiscrepance(sub);
    }
    
    /**
     * Covers all ten pairs of the five primary indices, visited as (0,1), (0,2), (0,3), (0,4),
     * (1,2) and so on up to (3,4). The running counter nr is both the array slot and the B6
     * column; for example, pair (1,3) is slot 5.
     */
    private static void computePrimaryDiscrepancy4to7(TestSession pSession)
    {
        DifferenceValue[] scale = new DifferenceValue[10];
        int nr = 0;
        // The index becomes 0 when comparison setting 1 is 0, as in the younger band.
        int iq = pSession.getIndexScale(5).getIndex();
        if(pSession.getComparison(1) == 0)
        {
            iq = 0;
        }
        for(int i = 0; i < 4; i++)
        {
            for(int j = i + 1; j < 5; j++)
            {
                scale[nr] = new DifferenceValue();
                scale[nr].setValue1(pSession.getIndexScale(i).getIndex());
                scale[nr].setValue2(pSession.getIndexScale(j).getIndex());
                scale[nr].setScale1(pSession.getIndexScale(i).getName());
                scale[nr].setScale2(pSession.getIndexScale(j).getName());
                scale[nr].setCriticalValue(B5.getCriticalValue(i, j, pSession.getAge(), pSession.getSignificance(2)));
                if(scale[nr].getValue1() > 0 && scale[nr].getValue2() > 0)
                {
                    scale[nr].setBaserate(B6.getBaserate(iq, nr, scale[nr].getDifference()) + "");
                }
                nr++;
            }
        }
        pSession.setScaleDiscrepance(scale);
        
        //Diskrepanzanalyse primärer Untertests
        int[][] index = new int[][] {{1, 5}, {0, 9}, {2, 6}, {4, 8}, {3, 7}};
        // The subtest pairs are the same five pairs that form the primary indices in
        // computeIndices4to7.
        DifferenceValue[] sub = new DifferenceValue[5];
        nr = 0;
        for(int i = 0; i < index.length; i++)
        {
            sub[i] = new DifferenceValue();
            sub[i].setValue1(pSession.getIndexData(index[i][0]));
            sub[i].setValue2(pSession.getIndexData(index[i][1]));
            sub[i].setScale1(TestLabel.SUBTEST[index[i][0]]);
            sub[i].setScale2(TestLabel.SUBTEST[index[i][1]]);
            sub[i].setCriticalValue(B7.getCriticalValue(pSession.getSignificance(3), index[i][0], index[i][1]));
            if(sub[i].getValue1() >= 0 && sub[i].getValue2() >= 0)
            {
                sub[i].setBaserate(B8.getBaserate(TestLabel.SUBTEST_SHORT[index[i][0]], TestLabel.SUBTEST_SHORT[index[i][1]], sub[i].getDifference()) + "");
            }
        }
        pSession.setSubtestDiscrepance(sub);
    }
    

    /**
     * Shortened run for a caller-given age array of years and months. It rejects ages below 2
     * years 6 months and above 7 years 7 months with a remark, then computes only the scaled
     * scores, primary indices and full-scale IQ. It neither stores the age in the session nor
     * refreshes the replacement tables, so substitutes follow whatever an earlier normalize call
     * left there, or there are none before the first.
     */
    public static void normalizeQuick(TestSession pSession, int[] pAge)
    {
        // The age group is computed before the range checks but used only after them.
        int ageGroup = NormCalculator.getAgeIndex(pAge[0], pAge[1]);
        if(pAge[0] == 2 && pAge[1] < 6)
        {
            pSession.addRemarks("Das Alter liegt unterhalb des zulässigen Bereichs.");
            return;
        }
        if(pAge[0] == 7 && pAge[1] > 7)
        {
            pSession.addRemarks("Das Alter liegt über dem zulässigen Bereich.");
            return;
        }
        pSession.setIndexData(NormCalculator.getIndexValues(ageGroup, pSession.getRawData()));
        // Under 4 years chooses the 2-to-3 path, the same split as in normalize.
        if(pAge[0] < 4)
        {
            NormCalculator.computeIndices2to3(pSession);
        }
        else
        {
            NormCalculator.computeIndices4to7(pSession);
        }
    }
    
    /**
     * Rounds half up to pDecimals places. The BigDecimal is built from the double's exact binary
     * value, so 2.675, which is stored slightly below that, rounds to 2.67 at two places.
     */
    public static double round(double pValue, int pDecimals)
    {
        BigDecimal unit = new BigDecimal(pValue);
        unit = unit.setScale(pDecimals, RoundingMode.HALF_UP);
        return unit.doubleValue();
    }

    /**
     * Entry point that only prints and charts the norm tables.
     */
    public static void main(String[] args)
    {
        NormCalculator.ceilingChecks();
    }
    
    /**
     * For subtests 0 to 14 and six ages at the half year, prints and charts CDF.getDensity of each
     * standardized scaled score, (value - 10) / 3. Raw scores run from 0 up to one below that
     * subtest's SUBTEST_RANGE_LATE entry. One PNG of 1200 by 800 pixels is written per subtest,
     * named by its short label.
     */
    private static void ceilingChecks()
    {
        // The TestLabel arrays are read below, so init must run first.
        TestLabel.init();
        DecimalFormat df = new DecimalFormat("0.000");
        // These ages resolve through getAgeIndex to groups 0, 4, 8, 12, 15 and 18; for example, 6
        // years 6 months falls below 8 months and gives 15.
        int[][] age = new int[][] {{2, 6}, {3, 6}, {4, 6}, {5, 6}, {6, 6}, {7, 6}};
        
        for(int i = 0; i < 15; i++)
        {
            System.out.println();
            System.out.println(TestLabel.SUBTEST[i]);
            XYSeries[] series = new XYSeries[age.length];
            for(int j = 0; j < age.length; j++)
            {
                series[j] = new XYSeries(age[j][0] + " Jahre, " + age[j][1] + " Monate");
                int ageGroup = NormCalculator.getAgeIndex(age[j][0], age[j][1]);
                StringBuilder sb = new StringBuilder();
                StringBuilder raw = new StringBuilder();
                sb.append(age[j][0] + " Jahre, " + age[j][1] + "\t");
                if(j == 0)
                {
                    //alle Rohwerte hochzaehlen
                    for(int k = 0; k < (TestLabel.SUBTEST_RANGE_LATE[i]); k++)
                    {
                        // Example: a scaled score of 13 becomes (13 - 10) / 3 = 1.0 before the
                        // density lookup.
                        series[j].add(k, CDF.getDensity(
                                (SubtestTable.getValue(ageGroup, i, k) - 10.0)/3.0)
                        );
                        sb.append("\t" + df.format(CDF.getDensity((SubtestTable.getValue(ageGroup, i, k) - 10.0)/3.0)));
                        raw.append("\t" + (k));
                    }
                }
                else
                {
                    for(int k = 0; k < (TestLabel.SUBTEST_RANGE_LATE[i]); k++)
                    {
                        series[j].add(k, CDF.getDensity(
                                (SubtestTable.getValue(ageGroup, i, k) - 10.0)/3.0)
                        );
                        sb.append("\t" + df.format(CDF.getDensity((SubtestTable.getValue(ageGroup, i, k) - 10.0)/3.0)));
                        raw.append("\t" + (k));
                    }
                }
                System.out.println(sb.toString());
            }
            // Exactly six series are added, one per row of age.
            XYSeriesCollection data = new XYSeriesCollection();
            data.addSeries(series[0]);
            data.addSeries(series[1]);
            data.addSeries(series[2]);
            data.addSeries(series[3]);
            data.addSeries(series[4]);
            data.addSeries(series[5]);
            JFreeChart chart = ChartFactory.createXYLineChart(TestLabel.SUBTEST[i], "Rohpunkte", "Dichte", data, PlotOrientation.VERTICAL, true, true, false);
            chart.getPlot().setBackgroundPaint(Color.WHITE);
            try
            {
                // A failed write only prints the stack trace, and the loop goes on with the next
                // subtest.
                ChartUtilities.saveChartAsPNG(new File("c:/temp/charts" + File.separator + TestLabel.SUBTEST_SHORT[i] + ".png"), chart, 1200, 800);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
    }
    
    /**
     * Scores one fixed set of raw values for subtests 0 to 9 at ages from 2 years 8 months to 6
     * years 8 months in four-month steps. It prints one tab-separated line per index, each column
     * holding that index at one age.
     */
    private static void ageProgression()
    {
        int[] raw = new int[] {44,33,24,32,66,40,27,22,35,36};
        TestSession session = new TestSession();
        for(int i = 0; i < raw.length; i++)
        {
            session.setRawData(i, raw[i]);
        }
        StringBuilder title = new StringBuilder();
        StringBuilder sv = new StringBuilder();
        StringBuilder vrv = new StringBuilder();
        StringBuilder fs = new StringBuilder();
        StringBuilder agd = new StringBuilder();
        StringBuilder vg = new StringBuilder();
        StringBuilder g = new StringBuilder();
        for(int i = 2; i < 7; i++)
        {
            for(int j = 0; j < 12; j += 4)
            {
                // Skips 2;0 and 2;4, which lie below the 2;6 floor that normalizeQuick enforces.
                if(i == 2 && j < 6)
                {
                    continue;
                }
                if(i == 7 && j > 7)
                {
                    continue;
                }
                // Day element 0; only years and months reach getAgeIndex.
                session.setAge(new int[] {i, j, 0});
                session.setIndexData(NormCalculator.getIndexValues(NormCalculator.getAgeIndex(i, j), session.getRawData()));
                // Same band split as normalize, so the younger ages leave slots 2 and 4 without a
                // looked-up value.
                if(i < 4)
                {
                    NormCalculator.computeIndices2to3(session);
                }
                else
                {
                    NormCalculator.computeIndices4to7(session);
                }
                title.append(i + ";" + j + "\t");
                sv.append(session.getIndexScale(0).getIndex() + "\t");
                vrv.append(session.getIndexScale(1).getIndex() + "\t");
                fs.append(session.getIndexScale(2).getIndex() + "\t");
                agd.append(session.getIndexScale(3).getIndex() + "\t");
                vg.append(session.getIndexScale(4).getIndex() + "\t");
                g.append(session.getIndexScale(5).getIndex() + "\t");
            }
        }
        System.out.println(title);
        System.out.println(sv);
        System.out.println(vrv);
        System.out.println(fs);
        System.out.println(agd);
        System.out.println(vg);
        System.out.println(g);
    }
}
