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
 * Serves the slot-selection form. It lists each open demo slot of one course, semester and year as
 * an option, and the form submits the choice with the student fields to TakeSlotDBServlet.
 */
public class AvailableSlotsDBServlet extends HttpServlet
{
	/**
	 * Output order is fixed: header, then the options, then the footer. The header leaves the
	 * select element open and the footer closes it, so every path must end with printPageFooter,
	 * including the early return and both error paths.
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
		// Semester and Year are not checked for null. A null binds as SQL NULL, which equals
		// nothing, so the list comes back empty rather than failing.
		Semester = req.getParameter("Semester");
		Year = req.getParameter("Year");

		//Set the content type of the real HTML page that will be the output
		resp.setContentType("text/html"); 
		ps = new PrintStream(resp.getOutputStream()); 

		//Print a very first basic html background
		printPageHeader(ps,CourseDescription,Semester,Year);

		//Whenever servlet is called without parameter, for instance via typing it's name, CourseDescription is null,
		//in that case the procedure will stop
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
			//Executing the query, selecting the available slots of the
			//desired course, semester and year
			String displayquery;
			// Select * ties the column positions read in dispResultSet to the table's column
			// order. The Available = 1 filter leaves out slots already taken, and ORDER BY lists
			// the options in slot order.
			displayquery="Select * from cpsprojectsdemo where (cpscourse = ?) AND (Semester = ?) AND (Year = ?) AND (Available = 1) ORDER BY slotnumber";
			//Declare our statement
			PreparedStatement stmt = con.prepareStatement(displayquery);
			// Bind positions 1 to 3 follow the order of the question marks: course, semester,
			// year.
			stmt.setString(1, CourseDescription);
			stmt.setString(2, Semester);
			stmt.setString(3, Year);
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
			// A SQLException may carry a chain of further exceptions, and each one is printed.
			// This text lands inside the open select element, before the footer closes it.
			for (; e != null; e = e.getNextException() )
			{
				ps.println("SQLState: " + e.getSQLState() + "<br>");
            			ps.println("Message:  " + e.getMessage() + "<br>");
            			ps.println("Vendor:   " + e.getErrorCode() + "<br>");
			}
		}
		catch (Exception e)
		{ 
                	// Other failures, such as the driver class failing to load, go only to the
                	// server log. The page still gets its footer and an empty list.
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
		// Walks the whole warning chain. A null argument prints nothing.
		while (warn != null)
		{
			ps.println("SQLState: " + warn.getSQLState() + "<br>");
                	ps.println("Message:  " + warn.getMessage() + "<br>");
                	ps.println("Vendor:   " + warn.getErrorCode() + "<br>");
			warn = warn.getNextWarning();
                }
        }
}

// This routine prints each available slot as an option
// of the slot selection list
private void dispResultSet(ResultSet rs,PrintStream ps) throws SQLException
{
	String field1,field2;
	
	// The format for the colunms is the following:
	field1="  <option>";
	field2 = "</option>";

	//This result set will have the slot, date, starting & finish hour.
	while (rs.next())
	{
      	  // Columns 5, 6 and 7 are the date, start and finish, and column 1 is the slot number.
      	  // The option has no value attribute, so the browser submits this whole text as
      	  // SelectedSlot, e.g. "On D from S to E ... Slot# 3". Changing this format changes what
      	  // the next servlet receives.
      	  ps.println(field1 + " On " + rs.getString(5) + " from " + rs.getString(6) +" to " + rs.getString(7) +" &nbsp" + " &nbsp" + " &nbsp" + " &nbsp  Slot# " + rs.getString(1) + field2);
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

private void printPageHeader(PrintStream ps, String CourseDescription, String Semester, String Year) 
{
    	ps.println("<html>");
ps.println("<head>");
ps.println("<meta http-equiv=\"Content-Type\" content=\"text/html  charset=windows-1252\">");
ps.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">");
ps.println("<title>Slot Take</title>");
ps.println("<meta name=\"GENERATOR\" content=\"Microsoft FrontPage 4.0\">");
ps.println("<meta name=\"ProgId\" content=\"FrontPage.Editor.Document\">");
ps.println("<meta name=\"Microsoft Theme\" content=\"copy-of-network-blitz-3 1011, default\">");
ps.println("<meta name=\"Microsoft Border\" content=\"tl, default\">");
ps.println("</head>");
// The form opens before the body and wraps everything up to the footer. Its action and GET method
// decide where the selected slot and the fields below are sent.
ps.println("<FORM ACTION=\"/cps714summer99-servlets/zenlebex/TakeSlotDBServlet\" METHOD=\"GET\" >");
ps.println("<body>");
ps.println("<p align=\"center\"><font size=\"6\"><strong><img src=\"//main.example:3768/cps714summer99-docs/zenlebex/IS/Pickup.gif\" width=\"600\" height=\"60\" border=\"0\"></strong></font><br>");
ps.println("<p align=\"center\"><b>Here you will chose your preferred date &amp");
ps.println("time slot and fill the form to sign-up for your project demo.</b></p>");
ps.println("<hr>");
ps.println("<ul>");
ps.println("<li>");
ps.println("<p align=\"left\"><strong>Step 1 </strong>Select one date &amp  time slot from the");
ps.println("available ones and complete the remaining fields in the form. <i>If");
ps.println("you are working alone in your project, write your name in field");
ps.println("'Student 1 Name'.&nbsp  If you are working in group, write also your");
ps.println("fellow's names in fields 'Student 2 Name' (and 'Student 3 Name' if");
ps.println("necessary). You only sign-up once for the project, independently of");
ps.println("how many members you are.</i></p>");
ps.println("        </li>");
ps.println("          <li>");
ps.println("<p align=\"left\"><b>Step 2:</b>  Submit the entered information");
ps.println("by clicking in the Submit Selection button .</p>");

ps.println("        </li>");
ps.println("</ul>");
ps.println("<hr>");
ps.println("<p>&nbsp </p>");
ps.println("<p align=\"left\"><b><font color=\"#000000\"><i>Time Slot Selection: </i> </font></b><!--webbot");
ps.println("bot=\"Validation\" B-Disallow-First-Item=\"TRUE\" --><select size=\"1\" name=\"SelectedSlot\">");
// This first option is selected by default, so the list never starts on a real slot. The slot
// options are printed after it.
ps.println("<option selected>Select one available date &amp  time slot</option>");
}

/**
 * Closes the select opened in printPageHeader. It adds the inputs whose names (Name1 to Name3,
 * Title, Comments) become request parameters, then flushes, and it is the last output on every
 * path.
 */
private void printPageFooter(PrintStream ps)
{
ps.println("</select></p>");
ps.println("<p align=\"left\"><b>Student 1 Name:&nbsp </b>&nbsp &nbsp  <input type=\"text\" name=\"Name1\" size=\"50\"></p>");
ps.println("<p align=\"left\"><b>Student 2 Name:&nbsp </b>&nbsp &nbsp  <input type=\"text\" name=\"Name2\" size=\"50\"></p>");
ps.println("<p align=\"left\"><b>Student 3 Name:</b>&nbsp &nbsp &nbsp  <input type=\"text\" name=\"Name3\" size=\"50\"></p>");
ps.println("<p align=\"left\"><b>Project Title:&nbsp </b>&nbsp &nbsp &nbsp &nbsp &nbsp ");
ps.println("<input type=\"text\" name=\"Title\" size=\"50\"></p>");
ps.println("<p align=\"left\"><b>Comments:</b>&nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp ");
ps.println("<input type=\"text\" name=\"Comments\" size=\"50\"></p>");
ps.println("<hr>");
ps.println("<p align=\"center\"><input type=\"submit\" value=\"Submit Selection\" name=\"Search\">&nbsp &nbsp &nbsp &nbsp &nbsp ");
ps.println("<input type=\"reset\" value=\"Reset\" name=\"B2\"></p>");
ps.println("<hr>");
ps.println("<p><i>Problems when signing-up?&nbsp  e-mail:</i> <font color=\"#FF0000\"><a href=\"mailto:demo-signup@mail.example\">demo-signup@mail.example</a></font></p>");
ps.println("<hr>");
ps.println("<p>&nbsp </p>");
ps.println("            &nbsp </body>");
ps.println("</html>");
    	ps.flush();
}
}//end class
