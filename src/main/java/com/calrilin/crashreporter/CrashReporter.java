/*
 * Installs a process-wide handler for uncaught exceptions. The handler writes the exception's
 * stack trace to the file given to Init, replacing any earlier file, and then passes the exception
 * to the default handler that was installed before Init.
 */
package com.calrilin.crashreporter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReporter
{
	private static Thread.UncaughtExceptionHandler m_DefaultHandler = null;
	private static String m_ReportPath = null;
	
	public static void Init(String reportPath)
	{
		m_ReportPath = reportPath;
		
		// The previous handler is captured before it is replaced so the crash still reaches it
		// after the report is written.
		m_DefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler( new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread t, Throwable e)
			{
				StringWriter writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				String stacktrace = writer.toString();
				
				try
				{
					File file = new File(m_ReportPath);
					if (file.exists())
						file.delete();
					
					PrintWriter report = new PrintWriter(m_ReportPath);
					report.write(stacktrace);
					report.close();
				}
				catch(IOException ex)
				{
				}
				
				m_DefaultHandler.uncaughtException(t, e);
			}
		});
	}
}
