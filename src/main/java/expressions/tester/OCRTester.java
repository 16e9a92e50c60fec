/*
 * Loads etalon symbols and the terminal-labelled stroke groups of the DHW samples, converts them
 * to MPattern form, and recognizes each one with a default ElasticWizard. Stats collects every
 * sample under its label and unites labels that show up as near matches before the true one. For
 * each label, train picks the two samples that score best on that label's own samples. The chosen
 * samples feed a new ElasticWizard, which is tested on the same data again before it is written
 * out. run walks the Pattern and MPattern lists side by side, so both must keep the same order.
 */
package expressions.tester;

import expressions.DHWLoader;
import expressions.Pattern;
import expressions.Point;
import expressions.Stroke;
import expressions.trainer.AnnotationLine;
import expressions.trainer.Annotations;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import merlin.util.MPattern;
import merlin.util.SamplesProvider;
import merlin.wizard.ElasticWizard;
import merlin.wizard.Wizard;

/**
 * Measures single-symbol recognition on etalon patterns and annotated DHW samples, then builds a
 * smaller sample set and saves it to data/ocr_data.ocr, the file Tester.init loads.
 */
public class OCRTester {
    
    /**
     * Largest distance still counted as a match. addPattern, isCompleteFail and the fail counts in
     * run accept exactly 500, while evaluate requires less than 500.
     */
    static public final int DISTANCE_TRESHOLD = 500;
    public static final String etalonsDir = "data";
    public final static String etalonFileNames[] = new String[]{"Etalons", "Etalons2", "Etalons3", "EtalonsCorr", "x_vs_d"};
    public final static String dhwRootDir = "data/dhw";

    /**
     * All samples collected for one label, plus the group of labels it has been merged with. group
     * stays null until mergeGroups first touches this id.
     */
    static class Record {
        public String id;
        public List<MPattern> mpats = new ArrayList<MPattern>();
        public Group group = null; 
        
        Record(String id) {
            this.id = id;
        }
    }
    
    /**
     * Set of labels united by mergeGroups. Every Record of those labels points at this same
     * object, so a merge is seen from any member.
     */
    static class Group {
        public Set<String> ids = new HashSet<String>();
    }
    
    /**
     * Keyed by label. A record exists for every label passed to addPattern and for every foreign
     * label found among its near results.
     */
    static class Stats {
        Map<String, Record> idToRecord = new HashMap<String, Record>();
        
        public Stats() {
            
        }
        
        /**
         * Walks res from index 0 and merges the pattern's label with each foreign label met while
         * distances stay within the threshold. It stops at the first result over the threshold or
         * the first one carrying the label itself. Example: results ("7",120), ("1",300),
         * ("1",600) for label "1" merge only "7" with "1".
         */
        public void addPattern(MPattern pat, String id, Wizard.Result [] res) {
            
            // keep the pattern
            Record rec = getOrCreateRecord(id);
            rec.mpats.add(pat);
            
            int x = 0;
            
            while (x < res.length && res[x].distance <= DISTANCE_TRESHOLD && !res[x].id.equals(id)) {
                mergeGroups(id, res[x].id);
                ++x;
            }
            
        }
        
        private Record getOrCreateRecord(String id) {
            Record rec = idToRecord.get(id);
            if (rec == null) {
                rec = new Record(id);
                idToRecord.put(id, rec);
            }
            return rec;
        }
        
        public Record getRecord(String id) {
            return idToRecord.get(id);
        }
        
        public Set<String> getIds() {
            return idToRecord.keySet();
        }
        
        /**
         * Unites the two labels' groups. After the optional swap, rec_1 holds a group whenever
         * either side does, which leaves three cases: neither has one, only rec_1 has one, or both
         * do.
         */
        private void mergeGroups(String id_1, String id_2) {
            
            Record rec_1 = getOrCreateRecord(id_1);
            Record rec_2 = getOrCreateRecord(id_2);
            
            if (rec_1.group == null && rec_2.group != null) {
                Record temp = rec_1;
                rec_1 = rec_2;
                rec_2 = temp;
                
                String temp_id = id_1;
                id_1 = id_2;
                id_2 = temp_id;
            }
            
            if (rec_1.group == null) {  // both are null
                rec_1.group = new Group();
                rec_1.group.ids.add(id_1);
                rec_1.group.ids.add(id_2);
                rec_2.group = rec_1.group;
            } else if (rec_2.group == null) {
                rec_1.group.ids.add(id_2);
                rec_2.group = rec_1.group;
            } else {    // both are not null
                // Moves every member of rec_2's group into rec_1's and repoints that member's
                // record, so no record keeps the old group. When both already share one group, the
                // adds change nothing.
                for (String id : rec_2.group.ids) {
                    rec_1.group.ids.add(id);
                    Record rec = getRecord(id);
                    rec.group = rec_1.group;
                }
            }
        }
        
        /**
         * Prints each label followed by its group members, the label itself included. Labels never
         * merged print nothing after the colon.
         */
        public void print() {
            Iterator<Map.Entry<String, Record>> iter = idToRecord.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Record> entry = iter.next();
                Record rec = entry.getValue();
                
                System.out.print(rec.id + ": ");
                if (rec.group != null) {
                    for (String id : rec.group.ids) {
                        System.out.print(id + ", ");
                    }
                }
                System.out.println();
            }
        }
        
    }
    
    
    /**
     * Etalon patterns come first, in the order of etalonFileNames, then the labelled pieces of
     * each DHW file. An exception while loading etalons is printed and ends the etalon loop,
     * keeping the patterns already added.
     */
    public List<Pattern> getPatterns() {
        List<Pattern> patList = new ArrayList<Pattern>();
        try {
            for (int x = 0; x < etalonFileNames.length; ++x) {
                List<Pattern> patterns = DHWLoader.loadPatterns(etalonsDir, etalonFileNames[x]);
                patList.addAll(patterns);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // debug
        for (Pattern p : patList) {
            String id = p.getId();
            if ("4".equals(id)) {
                System.out.println("********");
            }
        }
        
        
        // Accepts plain files whose lowercased name ends in "dhw", with or without a dot before
        // it. Directories are rejected, so subfolders are not read.
        FileFilter filter = new FileFilter() {
           public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    return false;
                }
                
                String name = pathname.getName().toLowerCase();
                return name.endsWith("dhw");
            } 
        };
        
        File dir = new File(dhwRootDir);
        File[] files = dir.listFiles(filter);
        
        for (int x = 0; x < files.length; ++x) {
            Pattern pattern = DHWLoader.read(files[x]);
            PatternItem item = new PatternItem(pattern, files[x]);
            item.readAnnotations();
            patList.addAll(collectAnnotatedPatterns(item));
        }
        
        return patList;
    }
    
    /**
     * Turns each terminal annotation of one DHW file into a separate Pattern. The Pattern carries
     * the annotation's label and the file's strokes at the listed indices, in the listed order.
     * Non-terminal lines are skipped, and an index outside the stroke vector throws.
     */
    private List<Pattern> collectAnnotatedPatterns(PatternItem item) {
        ArrayList<Pattern> result = new ArrayList<Pattern>();
        Pattern mainPattern = item.getPattern();
        Vector<Stroke> strokes = mainPattern.getStrokes();
        
        Annotations annotations = item.getAnnotations();
        for (AnnotationLine anno : annotations.getAnnotations()) {
            if (!anno.isTerminal) continue;
            
            Pattern pat = new Pattern();
            pat.setId(anno.label);

            for (int i: anno.getElements()) {
                pat.addStroke(strokes.get(i));
            }
            result.add(pat);
        }
        
        return result;
    }
    
    
    
    /**
     * Keeps input order and size, one MPattern per Pattern, with each Stroke turned into a Vector
     * of java.awt.Point. run relies on this one-to-one order.
     */
    public List<MPattern> toMerlinPatterns(List<Pattern> patternsList) {
        List<MPattern> result = new ArrayList<MPattern>();
        for (Pattern pat : patternsList) {
            MPattern mpat = new MPattern(pat.getId());
            
            for (Stroke stroke : pat.getStrokes()) {
                
                Vector vect = new Vector();
                for (Point point : stroke.getPoints()) {
                    vect.add(new java.awt.Point(point.x, point.y));
                }
                
                mpat.addStroke(vect);
            }
            result.add(mpat);
        }
        return result;
    }
    
    
    /**
     * True when no result within the threshold carries expectedId, at any rank. An empty array
     * counts as a complete fail.
     */
    public boolean isCompleteFail(Wizard.Result [] res, String expectedId) {
        boolean found = false;
        
        for (int x = 0; x < res.length; ++x) {
            if (res[x].distance <= DISTANCE_TRESHOLD && res[x].id.equals(expectedId)) {
                found = true;
                break;
            }
        }
        
        return !found;
    }
    
    
    /**
     * Lower is better. A correct top result under the threshold adds its distance. Otherwise
     * results are scanned until a distance reaches the threshold. If the label turns up, 500 is
     * added per distinct other label seen before it; if not, 500 * 500 = 250000 is added. Example:
     * ("7",120), ("2",200), ("1",300) for label "1" adds 2 * 500 = 1000.
     */
    private long evaluate(Wizard wizard, List<MPattern> patterns)
    {
        long score = 0;
        Iterator<MPattern> iterM = patterns.iterator();
        
        while (iterM.hasNext()) {
            MPattern pat = iterM.next();
            // res[0] is read without a length check, so the wizard must return at least one
            // result.
            Wizard.Result res[] = wizard.recognize(pat);
            String id = pat.getId();
            if (res[0].id.equals(id) && res[0].distance < DISTANCE_TRESHOLD) {
                score += res[0].distance;
            } else {
                boolean found = false;
                Set aliensSet = new HashSet();
                for (int x = 0; x < res.length; ++x) {
                    if (res[x].distance >= DISTANCE_TRESHOLD) break;
                    
                    if (res[x].id.equals(id)) {
                        found = true;
                        break;
                    }
                    aliensSet.add(res[x].id);
                }
                if (found) {
                    score += aliensSet.size() * DISTANCE_TRESHOLD;
                } else {
                    score += DISTANCE_TRESHOLD * DISTANCE_TRESHOLD;
                }
            }
        }
        
        return score;
    }    
    
    
    /**
     * Pick the pair of samples that best recognizes all patterns of the record.
     */
    private Vector<MPattern> train(Record rec) {
        Vector<MPattern> bestVector = null;
        
        int size = rec.mpats.size();
        // A single sample is used as is. A record that mergeGroups made for an id met only among
        // the results holds none and adds none.
        if (size <= 1) {
            return new Vector<MPattern>(rec.mpats);
        }
            
        // Each of the n(n-1)/2 pairs gets its own wizard and is scored on all n samples, the
        // chosen two included. With 4 samples that is 6 pairs and 24 recognitions. A tie keeps the
        // earlier pair, since only a strictly lower score replaces it.
        long bestScore = Long.MAX_VALUE;
        for (int x = 0; x < size - 1; ++x) {
            for (int y = x + 1; y < size; ++y) {
                Vector<MPattern> vect = new Vector<MPattern>();
                vect.add(rec.mpats.get(x));
                vect.add(rec.mpats.get(y));
                
                SamplesProvider provider = new SamplesProvider.FromList(vect);
                Wizard wizard = new ElasticWizard(provider);
                
                long score = evaluate(wizard, rec.mpats);
                if (score < bestScore) {
                    bestScore = score;
                    bestVector = vect;
                }
            }
        }

        return bestVector;
    }
    
    
    public void run() {

        List<Pattern> patterns = getPatterns();
        List<MPattern> mpatterns = toMerlinPatterns(patterns);
        
        Stats stats = new Stats();
        
        System.out.println("patterns size: " + patterns.size());
        System.out.println("merlin patterns size: " + mpatterns.size());
        
        Wizard wizard = new ElasticWizard();
        
        int fails = 0;
        int completeFails = 0;

        Iterator<Pattern> iter = patterns.iterator();
        // iter advances in step with mpatterns, so each MPattern is paired with the label of the
        // Pattern it came from.
        for (MPattern mpat : mpatterns) {
            String id = iter.next().getId();
            Wizard.Result [] res = wizard.recognize(mpat);
            // A fail is a wrong top label or a top distance over 500. A complete fail means the
            // label is absent from every result within the threshold, so one sample can count as
            // both.
            if (res[0].distance > DISTANCE_TRESHOLD || !res[0].id.equals(id)) { 
                ++fails;
            }
            if (isCompleteFail(res, id)) {
                ++completeFails;
            }
            
            stats.addPattern(mpat, id, res);
        }
        System.out.println("\nFAILS: " + fails + ", COMLETE FAILS: " + completeFails);
        
        
        List<MPattern> trainingSet = new ArrayList<MPattern>();
        
        // Every label contributes train's pair, or its single sample, in HashMap key order.
        for (String id : stats.getIds()) {
            Record rec = stats.getRecord(id);
            System.out.println("train: " + id);
            trainingSet.addAll(train(rec));
        }
        
        // This wizard knows only the chosen samples, and the second pass tests it against every
        // sample, chosen or not.
        SamplesProvider provider = new SamplesProvider.FromList(new Vector<MPattern>(trainingSet));
        wizard = new ElasticWizard(provider);

        fails = 0;
        completeFails = 0;        
        iter = patterns.iterator();
        for (MPattern mpat : mpatterns) {
            Wizard.Result [] res = wizard.recognize(mpat);
            String id = iter.next().getId();
            // "line" and "-" count as the same symbol when judging the top result. isCompleteFail
            // below still compares the raw label.
            String idComp = id.equals("line") ? "-" : id;
            String idRes = res[0].id.equals("line") ? "-" : res[0].id;
            
            if (res[0].distance > DISTANCE_TRESHOLD || !idRes.equals(idComp)) {
                ++fails;
                System.out.print("exp: " + id + ", ");
                for (int x = 0; x < res.length; ++x) {
                    System.out.print("[rec: " + res[x].id + ", dist: " + res[x].distance + "] ");
                }
                System.out.println();
                
                if (isCompleteFail(res, id)) {
                    ++completeFails;
                    System.out.println("\tcomplete fail");
                }
            }

            stats.addPattern(mpat, id, res);
        }        
        System.out.println("\nFAILS: " + fails + ", COMLETE FAILS: " + completeFails);        
        
        
        // Saves the samples chosen by train through the provider built above. The path is relative
        // to the working directory.
        File file = new File("data/ocr_data.ocr");
        SamplesProvider.FromFile.write(provider, file);        
    }

    public static void main(String[] args) {
        new OCRTester().run();
    }
    
    
    
}
