/*
 * Handles a slot sign-up form: it reads the chosen slot and up to three student names, a title and
 * comments, checks that a slot and the first name are given, then writes them into the matching
 * database row. The update only matches a row still marked available, so two requests for one slot
 * cannot both succeed. The page header is written before any check, so error text and JDBC
 * diagnostics appear below it, and the footer ends the page on both return paths. Warning and
 * exception chains are printed into the page as HTML.
 */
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
import java.sql.Types;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TakeSlotDBServlet extends HttpServlet {
	public void service (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{

			// Receive and parse the submitted request
		
		String slot= request.getParameter ("SelectedSlot");
		String name1= request.getParameter ("Name1");
		String name2= request.getParameter ("Name2");
		String name3= request.getParameter ("Name3");
		String ptitle= request.getParameter ("Title");
		String comms= request.getParameter ("Comments");
		
		// Skips "Slot#" and one more character after it, then prefixes two spaces; for "Mon 10:00
		// Slot# 7" the match starts at 10, the substring starts at 16, and SlotNum becomes "  7",
		// which is bound as-is against the SlotNumber column.
		String SlotNum= "  " + slot.substring(slot.lastIndexOf("Slot#")+6);
		
		// Send answer back into the browser

		response.setContentType ("text/html");
		PrintStream out = new PrintStream(response.getOutputStream());
		printPageHeader(out);
		// An option text whose only "elect" starts at index 1, such as "Select a slot", gives 1
		// and is treated as no slot chosen; an empty Student 1 name is rejected the same way.
		if ((slot.lastIndexOf("elect") == 1) || (name1.length()==0) ){
			out.println ("ERROR: You have to select an available Date & Time slot and fill the Student 1 Name field");
			printPageFooter(out);
			return;
		}
		
		// The db.url system property overrides the built-in connection URL.
		String host = System.getProperty("db.url", "jdbc:oracle:thin:@host.example:1521:europe");
		
		Connection con = null;
		try {
				// Set up driver
		
					Class.forName("oracle.jdbc.driver.OracleDriver");

	  			// Make TCP connection to host server

					con = DriverManager.getConnection(host, "DB_USER", "DB_PASSWORD");
	  			// Implement JDBC request

					checkForWarning(con.getWarnings(),out);
  	  				con.getMetaData();
					// The Available = 1 condition makes the take atomic: the row is filled and set
					// to 0 only while it is still free, so a second request for the same slot
					// updates nothing.
					PreparedStatement stmt = con.prepareStatement("Update cpsprojectsdemo set StudentName1 = ?, Studentname2 = ?, StudentName3 = ?, ProjectTitle = ?, StudentComments = ?, Available = 0 where (SlotNumber = ?) AND (Available = 1)");
					stmt.setString(1, name1);
					stmt.setString(2, name2);
					stmt.setString(3, name3);
					stmt.setString(4, ptitle);
					stmt.setString(5, comms);
					stmt.setString(6, SlotNum);
					// Zero rows means the slot was already taken or no row has that slot number;
					// either way the message follows the success text already in the header.
					if (stmt.executeUpdate() == 0)
						out.println ("ERROR: This slot has already been taken. Select another available Date & Time slot");
						
   				// Finish: Clean up data Structures
				stmt.close();
				// The finally block closes the connection again; closing an already closed JDBC
				// connection has no effect.
				con.close();
			}
			catch(SQLException ex) {
				out.println("<hr>*** SQLException caught ***" + "<p>");
				// Drivers can chain several exceptions; each one's state, message and vendor code
				// is printed in turn.
				while (ex != null) {
					out.println ("SQLState: " + ex.getSQLState () + "<br>");
					out.println ("Message:  " + ex.getMessage () + "<br>");
					out.println ("Vendor:   " + ex.getErrorCode () + "<br>");
					ex = ex.getNextException ();
    			}
			}
			catch (Exception e) {
				// Other failures, such as the driver class not loading, go only to the server's
				// error stream, so the page shows just the header and footer.
				e.printStackTrace();
			}
			finally {
				// Close the connection also after an error, which releases its statement
				try { if (con != null) con.close(); } catch (SQLException ex) {}
			}
		
		printPageFooter(out);
	}
		
		public String getServletInfo() {
			return "This is a simple servlet that shows how to use JDBC with servlets";
		}
			
			/**
			 * Prints every warning in the chain in order; it prints nothing when the connection
			 * reported none.
			 */
			private void checkForWarning (SQLWarning warn, PrintStream out) throws SQLException {
				boolean rc = false;
				if (warn != null) {
					out.println ("<hr>*** Warning ***" + "<p>");
				rc = true;
				while (warn != null) {
					out.println ("SQLState: " + warn.getSQLState () + "<br>");
					out.println ("Message:  " + warn.getMessage () + "<br>");
					out.println ("Vendor:   " + warn.getErrorCode () + "<br>");
					warn = warn.getNextWarning ();
				}
			}
			}

			// Result display is disabled
			private void dispResultSet(ResultSet rset, PrintStream out) throws SQLException {
			}

			/**
			 * Writes one column of the current row as a table cell, picking the getter from the
			 * java.sql.Types code; any type not listed prints nothing.
			 */
			private void dispElement (ResultSet rset,
                          int columnType,
                          PrintStream out,int col) throws SQLException {
			boolean b;byte bt;short st;int it;long lt;float ft;double dt;BigDecimal bde;byte [] bytes;String str;
			Date dt2;Time tm;	Timestamp ts;

			switch (columnType)			{
            case Types.BIT :
            b = rset.getBoolean 	(col);
            out.println("<th>"+new Boolean (b)+"</th>");
			break;

            case Types.TINYINT :
            bt = rset.getByte 	(col);
            out.println("<th>"+new Integer (bt)+"</th>");
			break;

            case Types.SMALLINT :
            st = rset.getShort 	(col);
            out.println("<th>"+new Integer (st)+"</th>");
            break;

            case Types.INTEGER :
            it = rset.getInt 	(col);
            out.println("<th>"+new Integer (it)+"</th>");
            break;

            case Types.BIGINT :
            lt = rset.getLong      (col);
            out.println("<th>"+new Long (lt)+"</th>");
			break;

            case Types.REAL :
            ft = rset.getFloat 	(col);
            out.println("<th>"+new Float (ft)+"</th>");
            break;

            case Types.FLOAT :
            case Types.DOUBLE :
            dt = rset.getDouble     (col);
            out.println("<th>"+new Double(dt)+"</th>");
            break;

            case Types.NUMERIC :
            case Types.DECIMAL :
            // This older getter returns the value rounded to 10 digits after the decimal point.
            bde = rset.getBigDecimal 	(col, 10);
            out.println("<th>"+bde.toString()+"</th>");
            break;

            case Types.BINARY :
            case Types.VARBINARY :
            case Types.LONGVARBINARY :
            bytes = rset.getBytes(col);
            // This constructor turns each byte into a char whose high byte is zero, so byte values
            // 0 to 255 map to the same code points.
            out.println("<th>"+ new String(bytes, 0)+"</th>");
            break;

            case Types.CHAR :
            case Types.VARCHAR :
            case Types.LONGVARCHAR :
            str = rset.getString 	(col);
            out.println("<th>"+str+"</th>");
            break;

            case Types.DATE :
            dt2 = rset.getDate 	(col);
            out.println("<th>"+dt2.toString()+"</th>");
            break;

            case Types.TIME :
            tm = rset.getTime 	(col);
            out.println("<th>"+tm.toString()+"</th>");
            break;
			

            case Types.TIMESTAMP :
            ts = rset.getTimestamp (col);
            out.println("<th>"+ts.toString()+"</th>");
            break;
			}
		}

	// Helper functions to print out text in HTML format
	
	private void printPageHeader(PrintStream out)
	{
	// Printed before validation, so every response starts with the sign-up banner and the link to
	// the schedule viewer.
	out.println("<head>");
	out.println("<meta http-equiv=\"Content-Type\" content=\"text/html  charset=windows-1252\">");
	out.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">");
	out.println("<title>Slot Take</title>");
	out.println("<meta name=\"GENERATOR\" content=\"Microsoft FrontPage 4.0\">");
	out.println("<meta name=\"ProgId\" content=\"FrontPage.Editor.Document\">");
	out.println("<meta name=\"Microsoft Theme\" content=\"copy-of-network-blitz-3 1011, default\">");
	out.println("<meta name=\"Microsoft Border\" content=\"tl, default\">");
	out.println("</head>");
	out.println("<body>");
	out.println("<p align=\"center\"><font size=\"6\"><strong><img src=\"//host.example:3768/docs/IS/Pickup.gif\" width=\"600\" height=\"60\" border=\"0\"></strong></font><br>");
	out.println("</form>");
	out.println("<p align=\"center\"><b>Your sign-up seems to be alright. But you need to make sure of it. Click in the Demos Schedule button below and you will be able to retrieve the full schedule. You should see yourself in it.");
	out.println("<hr>");
	out.println("<a href=\"http://host.example:3768/docs/IS/SlotsViewer.htm\"  align=\"center\"><strong><img src=\"//host.example:3768/docs/IS/ScheduleButton.gif\" width=\"160\" height=\"50\" border=\"0\"></strong></font><br>");
	out.println(" </a>");
	}

	/**
	 * Closes the body and html and flushes the stream, so the page is complete only once this has
	 * run.
	 */
	private void printPageFooter(PrintStream out)
	{
	out.println("<hr>");
	out.println("<p><i>Problems when signing-up?&nbsp  e-mail:</i> <font color=\"#FF0000\"><a href=\"mailto:signup-help@mail.example\">signup-help@mail.example</a></font></p>");			
	out.println("<hr>"); 
	out.println("<p>&nbsp </p>");
	out.println("            &nbsp </body>");
	out.println("</html>");
	out.flush();
	}

}
