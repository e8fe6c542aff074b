/*
 * Serves an HTML page where the user picks a category from a form and sees the rows of the
 * database table with that name. service writes the header first, which holds the form and opens
 * the results table. It then checks the Query parameter against a pattern and a fixed category
 * list, connects over JDBC, runs SELECT * on the named table and writes each row as a table row.
 * The footer then closes the table, form and page. Header and footer must bracket the rows because
 * one opens the TABLE and the other closes it, and SQL errors are written into the page itself.
 */
package solreto;

import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ItemsDBServlet extends HttpServlet
{

	/**
	 * Overriding service sends GET and POST alike here instead of through doGet or doPost.
	 */
	public void service(HttpServletRequest request,HttpServletResponse response)
		throws ServletException,IOException
	{	
		// Query is the name of the SELECT in the header's form, so it is null on a first visit
		// with no submission, and then only the empty form page is sent.
		String q = request.getParameter("Query");
		response.setContentType("text/html");
		PrintStream htmlout = new PrintStream(response.getOutputStream());
		// The header goes out before validation so every response, valid or not, shows the form
		// again.
		printPageHeader(htmlout);

		// The category is used as a table name, so only the categories offered in the form are accepted
		if (q == null || !q.matches("[A-Za-z_][A-Za-z0-9_]*") || !isCategory(q)) {				 	
			// A rejected value still gets the footer so the open table, form and page are closed;
			// "Tanks" passes the pattern but fails isCategory and yields just the form, while
			// "jets" is accepted because the match ignores case.
			printPageFooter(htmlout);
			return;
			}
		
		 //Place your drivers and URLs here
	 	 final String dbUrl =  System.getProperty("db.url", "jdbc:oracle:thin:@db.example:1521:europe");
         // Every step from loading the driver to closing the connection sits in one try, so any
         // failure skips the remaining steps and falls to a catch before the footer.
         try {
           // Register the Oracle JDBC driver
           Class.forName("oracle.jdbc.driver.OracleDriver");

           // Get a connection to the database
           Connection con = DriverManager.getConnection(dbUrl,"DB_USER","DB_PASSWORD");

           // Look for warnings
           SQLWarning warn = con.getWarnings();
           // Warnings attached to the new connection are printed above the results, before any
           // row.
           checkForWarning(warn, htmlout);

           // Get meta-data about the database
           con.getMetaData();

           // Get a Statement object
           Statement stmt = con.createStatement();

           // Get results from a simple SELECT statement
           ResultSet rs = stmt.executeQuery("Select * from "+ q );
           // The category string is used as given, so "jets" queries the table jets; dispResultSet
           // reads the cursor to its end before the closes below.
           dispResultSet(rs, htmlout);
           // Closing runs in the reverse order of creation: result set, statement, then
           // connection.
           rs.close();
		   stmt.close();

           con.close();

         } catch (SQLException ex) {
           // The error report lands inside the results table area that the header left open.
           htmlout.println("<hr>*** SQLException caught ***<p>");
           // A SQLException was generated.  Catch it and
           // display the error information.  Note that there
           // could be multiple error objects chained
           // together
           while (ex != null) {
             htmlout.println("SQLState: " + ex.getSQLState() + "<br>");
             htmlout.println("Message:  " + ex.getMessage() + "<br>");
             htmlout.println("Vendor:   " + ex.getErrorCode() + "<br>");
             // getNextException walks the chain until null, so each chained error adds its own
             // three lines.
             ex = ex.getNextException();
           }
         }
		catch (Exception e) {
			// Other failures, such as a missing driver class, go to the server's standard error,
			// and the page gets only the footer.
			e.printStackTrace();
           	 }
  		// Reached after success or either catch, so the page is always closed and flushed.
  		printPageFooter(htmlout);
}

	public String getServletInfo() {			 
		return "This is a simple servlet that shows how to use JDBC with servlets";
	}

	/**
	 * These must match the OPTION texts in printPageHeader, and each needs a table of the same
	 * name, or a valid choice yields an SQL error.
	 */
	private static final String[] CATEGORIES = { "Jets", "Ground", "Copters" };

	/**
	 * Linear case-insensitive scan; "JETS" returns true, "Tanks" returns false.
	 */
	private static boolean isCategory(String name) {
		for (int i = 0; i < CATEGORIES.length; i++) {
			if (CATEGORIES[i].equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}


    /**
     * Prints the whole warning chain under one heading, and a null first warning prints nothing.
     */
    private void checkForWarning(SQLWarning warn, PrintStream htmlout)
      throws SQLException
    {
      boolean rc = false;
      if (warn != null) {
    	htmlout.println("<hr>*** Warning ***<p>");
        rc = true;
        while (warn != null) {
          htmlout.println("SQLState: " + warn.getSQLState() + "<br>");
          htmlout.println("Message:  " + warn.getMessage() + "<br>");
          htmlout.println("Vendor:   " + warn.getErrorCode() + "<br>");
          warn = warn.getNextWarning();
        }
      }
    }
	
	/**
	 * Each row becomes one TR with two cells: on the left, columns 1 to 6 labelled Code, Name,
	 * Made in, Image, Price and Scale, and on the right, the item's picture. With zero rows the
	 * table stays empty, and a table with fewer than six columns throws an SQLException from
	 * getString after earlier output was written.
	 */
	private void dispResultSet(ResultSet rs, PrintStream out) throws SQLException
    {
     while (rs.next()) 
	 {
 
	out.println("\t<TR>");
	out.println("\t\t<TD WIDTH=\"50%\">");
	out.println("\t\t\t<BLOCKQUOTE>");
	out.println("\t\t\t<BLOCKQUOTE>");
	out.println("\t\t\t<PRE><FONT COLOR=\"#FFFF00\"><STRONG></STRONG></FONT></PRE>");	
	out.println("\t\t\t<PRE><FONT COLOR=\"#FFFF00\"><STRONG> </STRONG></FONT><FONT COLOR=\"#FFFF99\"><STRONG><EM>    </EM></STRONG></FONT><FONT");
	out.println("\t\t\tCOLOR=\"#FFFF00\"><STRONG>Code   </STRONG></FONT><FONT COLOR=\"#FFFF99\"><STRONG><EM> :</EM></STRONG></FONT> <FONT");
	out.println("\t\t\tCOLOR=\"#66FFFF\"><I><B>" + rs.getString(1) + "</B></I></FONT></PRE>");
	out.println("\t\t\t<PRE><FONT COLOR=\"#FFFF99\"><STRONG><EM>     Name    :</EM></STRONG></FONT> <FONT COLOR=\"#66FFFF\"><I><B>" + rs.getString(2) + "</B></I></FONT>");
	out.println("<FONT COLOR=\"#FFFF99\"><STRONG><EM>     Made in :</EM></STRONG></FONT> <FONT COLOR=\"#66FFFF\"><I><B>" + rs.getString(3) + "</B></I></FONT>");
	out.println("<FONT COLOR=\"#FFFF99\"><STRONG><EM>     Image   :</EM></STRONG></FONT> <FONT COLOR=\"#66FFFF\"><I><B>" + rs.getString(4) + "</B></I></FONT>");
	out.println("   <FONT COLOR=\"#FFFF99\"><STRONG><EM>  Price   :</EM></STRONG></FONT> <FONT COLOR=\"#66FFFF\"><I><B>" + rs.getString(5) + "</B></I></FONT>");
	out.println("  <FONT COLOR=\"#FFFFCC\"><STRONG><EM>   Scale   :</EM></STRONG></FONT> <FONT COLOR=\"#66FFFF\"><I><B>" +  rs.getString(6) + "</B></I></FONT></PRE>");
 	out.println("\t\t\t</BLOCKQUOTE>\t\t\t</BLOCKQUOTE>");
	out.println("\t\t</TD>");
	out.println("\t\t<TD WIDTH=\"50%\">");
	// Column 4 is used twice, once as printed text and once as a file name appended to the image
	// base path, drawn at a fixed 175 by 139 size.
	out.println("\t\t\t<P ALIGN=\"CENTER\"><IMG SRC=\"http://docs.example:3768/cps616spring99-docs/student/finalproject/" + rs.getString(4) + "\" WIDTH=\"175\" HEIGHT=\"139\" ALIGN=\"BOTTOM\" BORDER=\"0\">");
	out.println("\t\t</TD>");
	out.println("\t</TR>");
 
      }
    }

    /**
     * Writes one column as a th cell, choosing the getter by its java.sql.Types code; an INTEGER
     * 42 prints "<th>42</th>", and a type not listed prints nothing.
     */
    private void dispElement(ResultSet rs, int type, PrintStream out, int col)
      throws SQLException
    {
      switch (type) {
        case Types.DECIMAL:
        case Types.NUMERIC:
          // Asks the driver for the value with a scale of 10 digits after the point.
          BigDecimal bd = rs.getBigDecimal(col, 10);
          out.println("<th>" + bd.toString() + "</th>");
          break;
        case Types.TINYINT:
          byte b = rs.getByte(col);
          out.println("<th>" + new Integer(b) + "</th>");
          break;
        case Types.SMALLINT:
          short s = rs.getShort(col);
          out.println("<th>" + new Integer(s) + "</th>");
          break;
        case Types.INTEGER:
          int i = rs.getInt(col);
          out.println("<th>" + new Integer(i) + "</th>");
          break;
        case Types.BIGINT:
          long l = rs.getLong(col);
          out.println("<th>" + new Long(l) + "</th>");
          break;
        case Types.REAL:
          float f = rs.getFloat(col);
          out.println("<th>" + new Float(f) + "</th>");
          break;
        case Types.FLOAT:
        case Types.DOUBLE:
          double d = rs.getDouble(col);
          out.println("<th>" + new Double(d) + "</th>");
          break;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
          byte[] bytes = rs.getBytes(col);
          // This String constructor pairs each byte with a zero high byte, so byte 0x41 becomes
          // 'A' with no charset decoding.
          out.println("<th>" + new String(bytes, 0) + "</th>");
          break;
        case Types.BIT:
          boolean bt = rs.getBoolean(col);
          out.println("<th>" + new Boolean(bt) + "</th>");
          break;
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
          String str = rs.getString(col);
          out.println("<th>" + str + "</th>");
          break;
        case Types.DATE:
          Date dt = rs.getDate(col);
          out.println("<th>" + dt.toString() + "</th>");
          break;
        case Types.TIME:
          Time tm = rs.getTime(col);
          out.println("<th>" + tm.toString() + "</th>");
          break;
        case Types.TIMESTAMP:
          Timestamp ts = rs.getTimestamp(col);
          out.println("<th>" + ts.toString() + "</th>");
          break;
	}
    }
	/**
	 * Opens the document, the form and the results TABLE, and leaves them open for the rows and
	 * the footer.
	 */
	private void printPageHeader(PrintStream htmlout)
	{
		htmlout.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2//EN\">");
		htmlout.println("<HTML>");
		htmlout.println("<HEAD>");
		htmlout.println("\t<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html;CHARSET=iso-8859-1\">");
		htmlout.println("<tltle>");
		htmlout.println("\t<META NAME=\"GENERATOR\" Content=\"Visual Page 1.1a for Windows\">");
		htmlout.println("\t<TITLE>http://author.example/images/DBServlet.html</TITLE>");
		htmlout.println("</HEAD>");
		htmlout.println("<BODY BGCOLOR=\"#9900CC\" topmargin=\"0\" leftmargin=\"0\">");
		// The form submits by GET back to this servlet, so a choice returns here carrying Query.
		htmlout.println("<FORM ACTION=\"/cps616spring99-servlets/solreto/ItemsDBServlet\" METHOD=\"GET\">");	
		htmlout.println("<CENTER>");
		htmlout.println("<P>");
		htmlout.println("<TABLE BORDER=\"0\" HEIGHT=\"188\">");
		htmlout.println("\t<TR>");
		htmlout.println("\t\t<TD WIDTH=\"335\" HEIGHT=\"180\">");
		htmlout.println("\t\t\t<P ALIGN=\"CENTER\"><IMG SRC=\"http://docs.example:3768/cps616spring99-docs/student/finalproject/ground/M-163Vulcan.gif\" WIDTH=\"205\" HEIGHT=\"154\" ALIGN=\"BOTTOM\" BORDER=\"0\">");
		htmlout.println("\t\t</TD>");
		htmlout.println("\t\t<TD HEIGHT=\"180\">");
		htmlout.println("\t\t\t<P ALIGN=\"RIGHT\"><FONT COLOR=\"#000000\">Jane Doe - CPS-616 Spring '99 - Final Project</FONT></P>");
		htmlout.println("\t\t\t<P ALIGN=\"CENTER\"><FONT SIZE=\"7\" COLOR=\"#FF0000\"><I><B>S</B></I></FONT><FONT SIZE=\"7\" COLOR=\"#000000\"><I><B>caled</B></I></FONT><FONT");
		htmlout.println("\t\t\tSIZE=\"7\"><I><B> </B></I></FONT><FONT SIZE=\"7\" COLOR=\"#00CCFF\"><I><B>W</B></I></FONT><FONT SIZE=\"7\" COLOR=\"#000000\"><I><B>ar</B></I></FONT><FONT");
		htmlout.println("\t\t\tSIZE=\"7\"><I><B> </B></I></FONT><FONT SIZE=\"7\" COLOR=\"#00FF00\"><I><B>T</B></I></FONT><FONT SIZE=\"7\" COLOR=\"#000000\"><I><B>oys</B></I></FONT></P>");
		htmlout.println("\t\t\t<P ALIGN=\"CENTER\"><FONT SIZE=\"5\" COLOR=\"#FFFFFF\"><I><B>Items Show</B></I></FONT>");
		htmlout.println("\t\t</TD>");
		htmlout.println("\t</TR>");
		htmlout.println("</TABLE>");
		htmlout.println("</P>");
		htmlout.println("<P></P>");
		htmlout.println("</CENTER>");
		htmlout.println("<BLOCKQUOTE>");
		htmlout.println("\t<BLOCKQUOTE>");
		htmlout.println("\t\t<P>");
		htmlout.println("<HR ALIGN=\"CENTER\" SIZE=\"3\" color=\"#00FF00\">");
		htmlout.println("</P>");
		htmlout.println("\t\t<PRE><FONT SIZE=\"3\" COLOR=\"#00FF00\"><STRONG><U>Select a Category:</U></STRONG></FONT></PRE>");
		htmlout.println("\t\t<CENTER>");
		htmlout.println("\t\t<PRE>");
		// The options carry no value attribute, so the submitted Query is the option text itself.
		htmlout.println("<SELECT NAME=\"Query\">");
		htmlout.println("\t\t<OPTION>Jets</OPTION>");
		htmlout.println("\t\t<OPTION>Ground</OPTION>");
		htmlout.println("\t\t<OPTION>Copters</OPTION>");
		htmlout.println("</SELECT>  <INPUT TYPE=\"SUBMIT\" NAME=\"Search\" VALUE=\"Show items\"> </PRE>");
		htmlout.println("</CENTER>");
		htmlout.println("\t\t<PRE></PRE>");
		htmlout.println("\t</BLOCKQUOTE>");
		htmlout.println("\t<P>");
		htmlout.println("<HR ALIGN=\"CENTER\" SIZE=\"3\" color=\"#008000\">");
		htmlout.println("</P>");
		htmlout.println("\t<CENTER>");
		htmlout.println("\t<P>");
		// Left open on purpose; rows from dispResultSet or the error report go inside it.
		htmlout.println("\t<TABLE BORDER=\"2\" WIDTH=\"79%\" HEIGHT=\"301\" BGCOLOR=\"#330066\">");

	}

	/**
	 * Closes what the header opened, in reverse order, then flushes so the page reaches the client
	 * before service returns.
	 */
	private void printPageFooter(PrintStream htmlout)
	{
	htmlout.println("\t</TABLE>");
	htmlout.println("</P>");
	htmlout.println("</CENTER>");
	htmlout.println("\t<P>");
	htmlout.println("</BLOCKQUOTE>");
	htmlout.println("<HR ALIGN=\"CENTER\" SIZE=\"3\" color=\"#008000\">");
	htmlout.println("<P ALIGN=\"CENTER\"><A HREF=\"http://docs.example:3768/cps616spring99-docs/student/finalproject/finalmain.html\"><FONT SIZE=\"3\" FACE=\"Times New Roman\" COLOR=\"Black\">Go back to the main");
	htmlout.println("page</FONT></A>");
	htmlout.println("</FORM>");
	htmlout.println("</BODY>");
	htmlout.println("</HTML>");
    htmlout.flush();
	}




}
