/*
 * Supplies handwriting samples as two parallel arrays: getIds()[i] names the sample getBytes()[i],
 * a list of {x, y} byte pairs. Original returns the static arrays in Samples1. Default and
 * FromList run patterns through SamplesGenerator when they are constructed, and FromFile reads a
 * text file. FromFile.write stores any provider in the format FromFile reads, so a generated set
 * can be saved and later loaded without preprocessing again.
 */
package merlin.util;

import expressions.DHWLoader;
import expressions.Pattern;
import expressions.PatternUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class SamplesProvider
{
    public abstract String[] getIds();
    public abstract byte[][][] getBytes();

    public static class Original extends SamplesProvider
    {
        public Original() {}
        public byte[][][] getBytes()
        {
            return(Samples1.natural);
        }
        public String[] getIds()
        {
            return(Samples1.naturalIds);
        }
    }

    public static class Default extends SamplesProvider
    {
    	SamplesProvider provider;
    	public Default()
    	{
    		init();
    	}
    	private void init()
    	{
    		try
            {
                // The five sets are loaded from "data" and concatenated in this order, so their
                // patterns keep that order in the ids and bytes.
                List patterns = DHWLoader.loadPatterns("data", "Etalons");
                List patternsNext = DHWLoader.loadPatterns("data", "Etalons2");
                patterns.addAll(patternsNext);
                patternsNext = DHWLoader.loadPatterns("data", "Etalons3");
                patterns.addAll(patternsNext);
                patternsNext = DHWLoader.loadPatterns("data", "x_vs_d");
                patterns.addAll(patternsNext);
                patternsNext = DHWLoader.loadPatterns("data", "EtalonsCorr");
                patterns.addAll(patternsNext);
                
                Vector vector = new Vector(patterns.size());
                Iterator iter = patterns.iterator();
                while(iter.hasNext())
                {
                    vector.add(PatternUtils.toMerlinPattern((Pattern)iter.next()));
                }
                provider = SamplesGenerator.generate(vector);
                            
            }
            catch (Exception e)
            {
                // On any failure the exception is printed and the provider holds no samples.
                e.printStackTrace();
                provider = SamplesGenerator.generate(new Vector());
            }
             
            
    	}
    	public byte[][][] getBytes()
    	{
    		return(provider.getBytes());
    	}
    	public String[] getIds()
    	{
    		return(provider.getIds());
    	}
    }

    public static class FromList extends SamplesProvider
    {
        private SamplesProvider provider;
        public FromList(Vector<MPattern> patterns)
        {
            // Preprocessing runs once, here, and the getters return the same arrays on every call.
            provider = SamplesGenerator.generate(patterns);
        }

        public byte[][][] getBytes()
        {
            return(this.provider.getBytes());
        }
        public String[] getIds()
        {
            return(this.provider.getIds());
        }
    }

    public static class FromFile extends SamplesProvider
    {
        private File txtFile;
        private byte[][][] bytes;
        private String[] ids;

        /**
         * The whole file is read in the constructor, so changes made to it later are not seen.
         */
        public FromFile(File txtFile)
        {
            this.txtFile = txtFile;
            init();
        }

        private void init()
        {
            try (BufferedReader reader = new BufferedReader(new FileReader(txtFile)))
            {
                // The first line holds the ids separated by whitespace, and each following line
                // holds one sample as x y x y and so on. The number of ids fixes how many lines
                // are read, and any lines after them are ignored.
                String line = reader.readLine();
                StringTokenizer tok = new StringTokenizer(line);
                // An empty first line gives zero ids and no samples.
                int count = tok.countTokens();

                ids = new String[count];
                int x = 0;
                while(tok.hasMoreTokens())
                {
                    ids[x] = tok.nextToken();
                    x++;
                }

                bytes = new byte[count][][];
                for(int x1=0; x1 < count; x1++)
                {
                    line = reader.readLine();
                    tok = new StringTokenizer(line);
                    List<Integer> list = new ArrayList<Integer>();
                    // Tokens are read in pairs. An odd count throws, and the catch below prints it
                    // and drops every sample.
                    while(tok.hasMoreTokens())
                    {
                        String str = tok.nextToken();
                        list.add(Integer.parseInt(str));
                        str = tok.nextToken();
                        list.add(Integer.parseInt(str));
                    }

                    // A sample line with no tokens gives a zero-length point array.
                    bytes[x1] = new byte[list.size()/2][2];
                    Iterator<Integer> iter = list.iterator();
                    int y = 0;
                    while(iter.hasNext())
                    {
                        // Values are cast to byte, so a number outside -128..127 wraps, for
                        // example 200 becomes -56. write emits signed values, so its output reads
                        // back exactly.
                        bytes[x1][y][0] = (byte)iter.next().intValue();
                        bytes[x1][y][1] = (byte)iter.next().intValue();
                        y++;
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                // a file that did not read fully gives no samples, so ids and bytes stay parallel
                ids = new String[0];
                bytes = new byte[0][][];
            }
        }

        /**
         * Writes the format that init reads, with each byte as a signed decimal. A failed write
         * throws UncheckedIOException, so the caller does not take it for a saved file.
         */
        public static void write(SamplesProvider provider, File file)
        {
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file)))
            {
            String[] ids = provider.getIds();
            // Ids are joined by single spaces, so an id that contains whitespace reads back as
            // several ids and shifts every sample after it.
            for(int x=0; x < ids.length; x++)
            {
                writer.write(ids[x]);
                if(x < ids.length - 1)
                {
                    writer.write(" ");

                }
            }
            writer.newLine();
                byte[][][] bytes = provider.getBytes();
                // One line per sample follows in id order; a sample with no points gives an empty
                // line, which FromFile reads back as an empty sample.
                for(int x=0; x < bytes.length; x++)
                {
                    for(int y=0; y < bytes[x].length; y++)
                    {
                        writer.write(Integer.toString(bytes[x][y][0]));
                        writer.write(" ");
                        writer.write(Integer.toString(bytes[x][y][1]));
                        if(y < bytes[x].length - 1)
                        {
                            writer.write(" ");
                        }
                    }
                    writer.newLine();
                }
                writer.flush();

            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }

        /**
         * The arrays are returned as held, so changes made by a caller show in later calls.
         */
        public byte[][][] getBytes()
        {
            return(bytes);
        }
        public String[] getIds()
        {
            return(ids);
        }
    }
}
