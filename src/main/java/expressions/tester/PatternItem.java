/*
 * Holds one loaded DHW pattern with its file, its annotations and the expected expression text
 * taken from them. It also holds the plain and guided recognition texts that Tester sets later.
 * getDescription and the two recognized checks compare those texts with the expected one.
 */
package expressions.tester;

import expressions.Pattern;
import expressions.trainer.Annotations;

import java.io.File;

/**
 * A Pattern as a list item
 */
public class PatternItem {
    private Pattern pattern;
    private String fileName;
    /**
     * Null until a result is set. Both recognized checks return false while their result is null.
     */
    private String resultAsText = null;
    private String expectedResult = null;
    private File file;
    private Annotations annos;
    private String guidedResultAsText = null;
    
    public PatternItem(Pattern pattern, File file) {
        this.pattern = pattern;
        this.file = file;
        this.fileName = file.getName();
    }
    
    /**
     * Annotations are read from Tester.ROOT_DIR, not from the DHW file's own folder. For "sum.dhw"
     * the name keeps everything up to the last dot and adds "txt", giving "data/dhw/sum.txt". A
     * name with no dot gives "data/dhw/txt".
     */
    public void readAnnotations() {
        int index = fileName.lastIndexOf('.');
        File txtFile = new File(Tester.ROOT_DIR + "/" + fileName.substring(0, index + 1) 
                + "txt");
        
        annos = new Annotations();
        annos.load(txtFile);
        expectedResult = annos.getExpectedResult();
    }
    
    /**
     * Pads with spaces to column 30 before the status and to column 50 before the result text, so
     * a name longer than 30 leaves no gap. A failed plain result whose guided text matches gets an
     * extra " [ok]". Example: "a.dhw", padding, "[FAILED] [ok]", padding, then the text.
     */
    public String getDescription() {
        StringBuffer buf = new StringBuffer();
        buf.append(fileName);
        if (resultAsText != null) {
            fillToLength(buf, 30);
            boolean recognized = resultAsText.equals(expectedResult);
            buf.append(recognized ? "[OK]" : "[FAILED]");
            if (!recognized) {
                if (guidedResultAsText != null && guidedResultAsText.equals(expectedResult)) {
                    buf.append(" [ok]");
                }
            }
            
            fillToLength(buf, 50);
            buf.append(resultAsText);
        }
        return buf.toString();
    }
    
    public boolean isRecognized() {
        return resultAsText != null && resultAsText.equals(expectedResult);
    }
    
    public boolean isRecognizedWithGuide() {
        return guidedResultAsText != null && guidedResultAsText.equals(expectedResult);
    }
    
    public void setResultAsText(String asText) {
        this.resultAsText = asText;
    }
    
    public Pattern getPattern() {
        return pattern;
    }
    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getResultAsText() {
        return resultAsText;
    }
    public String getGuidedResultAsText() {
        return guidedResultAsText;
    }
    
    public File getFile() {
        return file;
    }
    public void setFile(File file) {
        this.file = file;
    }
    public String getExpectedResult() {
        return expectedResult;
    }
    public void setExpectedResult(String expectedResult) {
        this.expectedResult = expectedResult;
    }
    
    void setGuidedResultAsText(String exprAsText) {
        guidedResultAsText = exprAsText;
    }    
    
    /**
     * Does nothing when the buffer already has length characters or more.
     */
    private void fillToLength(StringBuffer buf, int length) {
        for (int x = buf.length(); x < length; ++x) {
            buf.append(' ');
        }
    }
    
    public Annotations getAnnotations() {
        return annos;
    }
    
}
