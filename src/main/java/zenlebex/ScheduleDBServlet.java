package zenlebex;

import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows every slot of one semester and year as a read-only table, taken or not, with the signed-up
 * students and the project title.
 */
public class ScheduleDBServlet extends HttpServlet
{
	/**
	 * Same order as the slot form: the header opens the table and the footer closes it, so the
	 * footer must follow on every path.
	 */
	public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		//Database Variables
		String dbName =System.getProperty("db.url", "jdbc:oracle:thin:@main.example:1521:europe"); 
		String user = "DB_USER";
		String password = "DB_PASSWORD";

		//***************hypertext variables*********************//
		String Semester,Year,CourseDescription;
		
		PrintStream ps = null;

		// Retrieving the parameters passed in the html form of Take Slot,viz. CPScourse,Semester & Year, from user
		CourseDescription = req.getParameter("CourseDescription");  
		Semester = req.getParameter("Semester");
		// Semester and Year are not checked for null. A null binds as SQL NULL, matches no row and
		// gives an empty table.
		Year = req.getParameter("Year");
		//The schedule is always shown for both courses
		CourseDescription="606 and CPS-616 ";

		//Set the content type of the real HTML page that will be the output
		resp.setContentType("text/html"); 
		ps = new PrintStream(resp.getOutputStream()); 

		//Print a very first basic html background
		printPageHeader(ps,CourseDescription,Semester,Year);

		//Whenever CourseDescription is null the procedure will stop
		if(CourseDescription == null) {
			printPageFooter(ps);
			return;
			}

		//Query the Database, "DriverType:ServerName:DatabaseName"
		Connection con = null;
		try
		{
			//Load Oracle JDBC driver
			Class.forName("oracle.jdbc.driver.OracleDriver"); 
			//Connect to database
			con = DriverManager.getConnection(dbName,user,password);
			checkForWarning (con.getWarnings(), ps);

          		//Get the Database MetaData, which is usefull to get information
		  	//about the Database
			con.getMetaData();
			//Executing the query, selecting all slots of the
			//desired semester and year
			String displayquery;
			// Without an Available filter, taken and free slots both appear. Select * ties the
			// column numbers read in dispResultSet to the table's column order.
			displayquery="Select * from cpsprojectsdemo where (Semester = ?) AND (Year = ?) ORDER BY Slotnumber";
			//Declare our statement
			PreparedStatement stmt = con.prepareStatement(displayquery);
			stmt.setString(1, Semester);
			stmt.setString(2, Year);
			ResultSet rs = stmt.executeQuery();    
			// Pass the resulting table to a routine that displays it
			dispResultSet(rs,ps);
			//Close result 
			rs.close();
			stmt.close();
			//Close Database connection
			con.close();
		}
		catch( SQLException e)
		{
			ps.println("<hr>*** SQLException caught ***<p>");
			// Prints every exception in the chain. This text lands inside the open table, before
			// the footer closes it.
			for (; e != null; e = e.getNextException() )
			{
				ps.println("SQLState: " + e.getSQLState() + "<br>");
            			ps.println("Message:  " + e.getMessage() + "<br>");
            			ps.println("Vendor:   " + e.getErrorCode() + "<br>");
			}
		}
		catch (Exception e)
		{ 
                	e.printStackTrace();
                }
		finally
		{
			//Close Database connection also after an error, which releases its statement and result
			try { if (con != null) con.close(); } catch (SQLException e) {}
		}

		//Print the footer after the data base procedures
		printPageFooter(ps);

	}

public String getServletInfo() 
{
    	return "This is a simple servlet that shows how to use JDBC with servlets";
}

//This method will retrive the warnings that eventually come from JDBC Server
//and print them in the page
private void checkForWarning (SQLWarning warn, PrintStream ps) throws SQLException
{
    	boolean rc = false;

        //If a SQLWarning object was given, display the
        //warning messages.  Note that there could be
        //multiple warnings chained together
	if (warn != null)
        {
        	ps.println("<hr>*** Warning ***<p>");
		rc = true;
		while (warn != null)
		{
			ps.println("SQLState: " + warn.getSQLState() + "<br>");
                	ps.println("Message:  " + warn.getMessage() + "<br>");
                	ps.println("Vendor:   " + warn.getErrorCode() + "<br>");
			warn = warn.getNextWarning();
                }
        }
}

// This routine prints each slot as a row of the schedule table
private void dispResultSet(ResultSet rs,PrintStream ps) throws SQLException
{
	String student1,student2,student3,stu2space;

	String field1,field2,field3,field4,field5,field6,field8;
	String project,field9;
	
	// The format for the columns is the following:
	field1="  <tr>";
	field2="    <td width=\"35%\" align=\"center\">"; 
	field3="    <td width=\"12%\"  align=\"center\">";
	field4="    <td width=\"7%\"  align=\"center\">";
	field8="    <td width=\"39%\"  align=\"center\">";
	field5 = "</td>";
	field6 = "  </tr>";
	
	

	//First it brings from the whole dataset table, the slot, name and title 
	//fields from all entries
// Taking out the name & project assigned.
	while (rs.next())
	{
        // Columns 8, 10, 12 and 14 hold students 1 to 3 and the project title, and columns 5 to 7
        // hold the date, start and finish. The names and title are escaped because they are
        // printed into the page as HTML.
        student1=escapeHtml(rs.getString(8));
        student2=escapeHtml(rs.getString(10));
        student3=escapeHtml(rs.getString(12));
        project=escapeHtml(rs.getString(14));
	stu2space=" / ";
	field9="</td>";

	//For each slot, it will search if fields are null or not to
	//retrieve the students names, in order to fit it the format decided
	//before for the result set table:
	if( rs.getString(8) == null)
		student1 = "";		
	if( rs.getString(10) == null)
		student2 = "";
	else
		student2=stu2space+student2;
	if( rs.getString(12) == null)
		student3 = "";
	else
		student3=stu2space+student3;
	if( rs.getString(14) == null)
		project= "";
		
      	  ps.println(field1);
	  ps.println(field2+student1+student2+student3+field9);
          ps.println(field3+rs.getString(5)+field5); 
	  ps.println(field4+rs.getString(6)+field5); 
	  ps.println(field4+rs.getString(7)+field5); 
	  ps.println(field8+project+field9);
	  ps.println(field6);

	}
}

//This rotine is for printing elements from a result set table.
private void dispElement(ResultSet rs,int type,PrintStream ps,
	int i) throws SQLException
{
	boolean b;
	byte bt;
	int n;
	long l;
	float f;
	double d;
	BigDecimal bd;
	String s;
	byte barray[];
	Date dt;
	Time tm;
	Timestamp tms; 

	switch (type)
        {
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
			s = rs.getString(i);
            		ps.println("<th>"+s+"</th>");
            		break;
            	case java.sql.Types.BINARY:
            	case java.sql.Types.VARBINARY:
            	case java.sql.Types.LONGVARBINARY:
            		barray = rs.getBytes(i);
            		ps.println("<th>"+(new String(barray,0))+"</th>");
            		break;
            	case java.sql.Types.BIT:
            		b = rs.getBoolean(i);
            		ps.println("<th>"+(new Boolean(b))+"</th>");
            		break;
            	case java.sql.Types.DECIMAL:
            	case java.sql.Types.NUMERIC:
            		bd = rs.getBigDecimal(i,10);
            		ps.println("<th>"+bd.toString()+"</th>");
            		break;
            	case java.sql.Types.INTEGER:
            		n = rs.getInt(i);
            		ps.println("<th>"+(new Integer(n))+"</th>");
            		break;
            	case java.sql.Types.TINYINT:
            		bt = rs.getByte(i);
            		ps.println("<th>"+(new Integer(bt))+"</th>");
            		break;
            	case java.sql.Types.SMALLINT:
            		n = rs.getShort(i);
            		ps.println("<th>"+(new Integer(n))+"</th>");
            		break;
            	case java.sql.Types.BIGINT:
            		l = rs.getLong(i);
            		ps.println("<th>"+(new Long(l))+"</th>");
            		break;
            	case java.sql.Types.REAL:
            		f = rs.getFloat(i);
            		ps.println("<th>"+(new Float(f))+"</th>");
            		break;
            	case java.sql.Types.FLOAT:
            	case java.sql.Types.DOUBLE:
            		d = rs.getDouble(i);
            		ps.println("<th>"+(new Double(d))+"</th>");
            		break;
		case java.sql.Types.DATE:
			dt = rs.getDate(i);
			ps.println("<th>"+dt.toString()+"</th>");
			break;
		case java.sql.Types.TIME:
			tm = rs.getTime(i);
			ps.println("<th>"+tm.toString()+"</th>");
			break;
		case java.sql.Types.TIMESTAMP:
			tms = rs.getTimestamp(i);
			ps.println("<th>"+tms.toString()+"</th>");
			break;
		//Skip this one now
		case java.sql.Types.DISTINCT:
			break;
		//Skip this one now ...
        	case java.sql.Types.STRUCT:
            		break;
            	case java.sql.Types.ARRAY:
            		break;
       	 	case java.sql.Types.BLOB:
            		break;
        	case java.sql.Types.CLOB:
            		break;
            	case java.sql.Types.REF:
            		break;
            	case java.sql.Types.JAVA_OBJECT:
            		break;
		default:
  	}
}

//Escapes the characters that have a meaning in HTML
private static String escapeHtml(String text)
{
	// Null stays null so callers can still test for it. Each character is replaced at most once,
	// e.g. "a<b & c" becomes "a&lt;b &amp; c". Escaping an already escaped string escapes its
	// ampersands again.
	if (text == null)
		return null;
	StringBuffer sb = new StringBuffer();
	for (int k = 0; k < text.length(); k++)
	{
		char c = text.charAt(k);
		switch (c)
		{
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
		}
	}
	return sb.toString();
}

private void printPageHeader(PrintStream ps, String CourseDescription, String Semester, String Year) 
{
    	ps.println("<html>");
ps.println("<head>");
ps.println("<meta http-equiv=\"Content-Type\" content=\"text/html  charset=windows-1252\">");
ps.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">");
ps.println("<title>Schedule</title>");
ps.println("<p align=\"center\"><font size=\"6\"><strong><img src=\"//main.example:3768/cps714summer99-docs/zenlebex/IS/Schedule.gif\" width=\"600\" height=\"60\" border=\"0\"></strong></font><br>");

ps.println("</head>");
ps.println("<body><p align=\"center\"><b><font color=\"#000000\">This page displays the slots of");
ps.println("the selected course to read the schedule.</font></b></p>");
ps.println("<hr>");
// Semester and Year come straight from the request, so they are escaped. CourseDescription is the
// fixed text set in service.
ps.println("<p align=\"left\"><b><font color=\"#000000\">This is the so far Schedule for CPS-"+CourseDescription+" "+escapeHtml(Semester)+"/"+escapeHtml(Year));
ps.println("</font></b></p>");
ps.println("<hr>");
ps.println("<table border=\"1\" width=\"100%\">");
ps.println("<tr>");
ps.println("<td width=\"35%\" align=\"center\"><b><i><font color=\"#800000\">Student</font></i></b></td>");
ps.println("<td width=\"12%\" align=\"center\"><b><i><font color=\"#800000\">Date</font></i></b></td>");
ps.println("<td width=\"7%\" align=\"center\"><b><i><font color=\"#800000\">Starts</font></i></b></td>");
ps.println("<td width=\"7%\" align=\"center\"><b><i><font color=\"#800000\">Finishes</font></i></b></td>");
ps.println("<td width=\"39%\" align=\"center\"><b><i><font color=\"#800000\">Project</font></i></b></td>");
ps.println("</tr>");
}

/**
 * Closes the table opened in printPageHeader and flushes. It is the last output on every path.
 */
private void printPageFooter(PrintStream ps)
{
ps.println("</table>");
ps.println("<p>&nbsp </p>");
ps.println("<hr>");
ps.println("<p><i>Problems when signing-up?&nbsp  e-mail:</i>  <a href=\"mailto:demo-signup@mail.example\">demo-signup@mail.example</a></p>");
ps.println("<hr>");
ps.println("</body>");
ps.println("</html>");
    	ps.flush();
}

}
