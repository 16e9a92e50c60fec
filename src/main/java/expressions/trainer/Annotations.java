package expressions.trainer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Annotation file: the first non-empty line is the expected result. Each following line has the
 * form "id) <...> label".
 */
public class Annotations
{

	// expected result, read from the first non-empty line of the annotation file
	private String expectedResult;


	// list of annotations, each line contains a single annotation
	private List<AnnotationLine> annos = new ArrayList<AnnotationLine>();

	// annotation file
	private File txtFile = null;


	public String getExpectedResult()
	{
		return expectedResult;
	}

	public void setExpectedResult(String result)
	{
		this.expectedResult = result;
	}

	public List<AnnotationLine> getAnnotations()
	{
		return annos;
	}

	
	public void load(File file)
	{
		txtFile = file;

		// State is reset before the existence check, so a missing file leaves empty annotations.
		// txtFile is still set, so save can create the file.
		annos = new ArrayList<AnnotationLine>();
		setExpectedResult(null);

		if (!txtFile.exists())
		{
			return;
		}

		try (BufferedReader reader = new BufferedReader(new FileReader(txtFile)))
		{
			String line;

			// skip leading empty lines
			for (line = reader.readLine(); line != null && line.trim().length() == 0; line = reader.readLine())
				;
			if (line == null)
			{
				System.out.println("loadAnnotations, empty file: " + txtFile.getAbsolutePath());
				return;
			}

			setExpectedResult(line.trim());

			// load other lines
			for (line = reader.readLine(); line != null; line = reader.readLine())
			{
				line = line.trim();
				if (line.length() > 0)
				{
					// parse line
					int index = line.indexOf(')');
					// A line without ')' makes substring throw. Loading then stops, the lines read
					// so far stay loaded, and save leaves the file as it is.
					int id = Integer.parseInt(line.substring(0, index));
					line = line.substring(index+1).trim();
					
					// A malformed list yields null, and reading its label or the constructor then
					// throws. This ends the load the same way.
					int[] elems = AnnotationLine.parseArray(line);
					String prodStr = AnnotationLine.labelAfterList(line);

					getAnnotations().add(new AnnotationLine(id, prodStr, elems));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// the lines not loaded would be lost if save rewrote the file
			txtFile = null;
		}
	}

	
	public void save()
	{
		if (txtFile == null) 
		{
			return;
		}
		try
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(txtFile));
			// A placeholder is written when there is no expected result, so the first line is
			// never empty.
			writer.write(getExpectedResult() != null ? getExpectedResult() : "<no result>");
			writer.newLine();
			for (AnnotationLine anno : getAnnotations())
			{
				// Invalid lines are dropped on save.
				if ( ! anno.isValid)
				{
					continue;
				}
				String line = anno.toString();
				writer.write(line, 0, line.length());
				writer.newLine();
			}
			writer.flush();
			writer.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
}
