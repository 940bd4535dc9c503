package com.pelviza.manviewer.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Thread that reads an output stream of a process to its end, so the process never blocks on a
 * full pipe. Each line is printed behind its type, and error is set when a line holds the word
 * given, such as "entry" in man's "No manual entry for printf in section 2".
 */
public class execOuts extends Thread
{
	public boolean error = false;
	private InputStream stream;
	private String type;
	private String word;

	public execOuts(InputStream stream, String type, String word)
	{
		this.stream = stream;
		this.type = type;
		this.word = word;
	}

	public void run()
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String line;

			while ((line = reader.readLine()) != null)
			{
				System.out.println(type + ">" + line);

				if (line.contains(word))
					error = true;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
