package landelin;

import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/* The Database Access is all done from the "service" method */
public class DBServlet extends HttpServlet {

  /* We implement the "service" (post, get, ...) method directly here */
  public void service (HttpServletRequest req,
                       HttpServletResponse res) throws ServletException,IOException
     {
       /* Query string for Retrieving the Country name */
       String query = req.getParameter("Query");
       // USe HTML output
       res.setContentType("text/html");
       // GET A STREAM TO WRITE HTML OUTPUT TO
       PrintStream out = new PrintStream(res.getOutputStream());

       // First try the Header/Banner
       printPageHeader(out);
       // We only continue if we have a request to query the database
        if (query==null) {printPageFooter(out); return;}
        // Hostname:port:service id
        String database=System.getProperty("db.url", "jdbc:oracle:thin:@dbhost.example:1521:europe");
        // Set background color
        out.println("<body bgcolor=\"#CC6600\" topmargin=\"0\" leftmargin=\"0\">");
        // Declared outside the try so the finally block can still close it when connecting or
        // querying throws.
        Connection con = null;
        try{
        // Make Java know about the Oracle JDBC Driver classes
        Class.forName("oracle.jdbc.driver.OracleDriver");
        // Connect to the server with your account and password
        con = DriverManager.getConnection (database,"student01","CHANGE_ME" );
        // We have connected
        out.println("<hr>");
        //catch any connection warnings
        checkForWarning (con.getWarnings (), out);
        // Here you would use metadata to work out what was in the database
        con.getMetaData();
        // Now generate a statement that will perform our Query
        PreparedStatement  stmt = con.prepareStatement ("Select * from Countries, continents where name = ? and countries.continent = continents.contname");
        // The country name is bound as parameter 1 rather than joined into the SQL text, so quotes
        // in it are matched as data.
        stmt.setString(1, query);
        /* ResultSet is the data structure for a table returned from a query
           Here with execute a query
        */
        ResultSet rset = stmt.executeQuery();
        // Now just disply the ResultSet
        dispResultSet (rset, out);
        // Close the ResultSet
        rset.close();
        // Close the Statement
        stmt.close();
        // Close the Connection
        con.close ();

        // Reached only when the query and display finish without throwing.
        out.println("<hr>");

      } catch (SQLException ex) {
            // SQL errors are reported inside the returned page, and the footer is still printed
            // after them.
            out.println ("<hr>*** SQLException caught ***<p>");
            // A driver may chain several SQLExceptions. Each one is printed until getNextException
            // returns null, and all of them go into the page body.
            while (ex != null) {
              out.println ("SQLState: " + ex.getSQLState () + "<br>");
              out.println ("Message:  " + ex.getMessage () + "<br>");
              out.println ("Vendor:   " + ex.getErrorCode () + "<br>");
              ex = ex.getNextException ();
            }
        } catch (Exception e){
          // catch all
            e.printStackTrace(); }
        finally {
          // Close the Connection also after an error, which releases its Statement and ResultSet
          try { if (con != null) con.close(); } catch (SQLException ex) {}
        }
        // Print bottom of page
        printPageFooter(out);
        }

  public String getServletInfo() {
    return "This is a simple servlet that shows how to use JDBC with servlets";
  }

/* Routine to display connection warnings */
 private void checkForWarning (SQLWarning warn,  PrintStream out)throws SQLException
  {
    boolean rc = false;

    // If a SQLWarning object was given, display the
    // warning messages.  Note that there could be
    // multiple warnings chained together

    if (warn != null)
    {
      // The banner is printed once, before the whole warning chain.
      out.println ("<hr>*** Warning ***<p>");
      rc = true;

      // Warnings can be chained like exceptions, and the loop ends when getNextWarning returns
      // null.
      while (warn != null)
      {
        out.println ("SQLState: " + warn.getSQLState() + "<br>");
        out.println ("Message:  " + warn.getMessage() + "<br>");
        out.println ("Vendor:   " + warn.getErrorCode() + "<br>");
        warn = warn.getNextWarning ();
      }
    }
  }


//Routine to Process a ResultSet
private void dispResultSet (ResultSet rset, PrintStream out)throws SQLException
  {
    // Only the first row of the join is shown. Its fields are read by position (1 to 5, 7, 8) from
    // "Select *", so the column order of Countries followed by continents decides what each label
    // displays.
    rset.next();
    out.println("<body bgcolor=\"#CC6600\" topmargin=\"0\" leftmargin=\"0\">");
    // The form submits by GET to this servlet. The select below is named Query, the parameter
    // service reads, so choosing a country and pressing Search runs a new lookup.
    out.println("<form");
    out.println("action=\"/cps616spring99-servlets/student01/DBServlet\"");
    out.println("method=\"GET\">");
    out.println("    <p><font color=\"#004080\"><em>Jane Doe - CPS616 -");
    out.println("    Assignment #2</em></font></p>");
    out.println("    <p align=\"center\"><font color=\"#800080\" size=\"5\"><em><b>Java");
    out.println("    Servlet - Oracle Database </b></em></font></p>");
    out.println("    <blockquote>");
    out.println("        <blockquote>");
    out.println("            <hr size=\"3\" color=\"#00FF00\">");
    out.println("            <pre><font color=\"#00FF00\" size=\"3\"><strong><u>Select the Country name:</u></strong></font><font");
    out.println("color=\"#00FF00\" size=\"1\"> </font><select name=\"Query\" size=\"1\"><option>France</option><option>Germany</option><option>Argentina</option><option>Usa</option><option>Brazil</option><option>Canada</option><option>Japan</option><option>Italy</option><option>India</option><option>Colombia</option><option>Mexico</option><option>Peru</option></select> <input");
    out.println("type=\"submit\" value=\"Search\"> </pre>");
    out.println("            <pre><font color=\"#FFFF00\"><strong> </strong></font><font");
    out.println("color=\"#FFFF99\"><em><strong>      </strong></em></font><font");
    out.println("color=\"#FFFF00\"><strong>Country</strong></font><font");
    out.println("color=\"#FFFF99\"><em><strong> :</strong></em></font> <font");
    out.println("color=\"#00FFFF\" size=\"4\"><em><b>"+rset.getString(1)+"</b></em></font><font");
    out.println("color=\"#800080\" size=\"5\"><em><b>        <img src=\"http://dbhost.example:3768/cps616spring99-docs/student01/assign2/"+rset.getString(1)+".jpg\"");
    out.println("width=\"106\" height=\"50\"></b></em></font>");
    out.println("<font color=\"#FFFF99\"><em><strong>       Capital :</strong></em></font> <font");
    out.println("color=\"#80FFFF\"><strong>"+rset.getString(2)+"</strong></font>");
    out.println("<font color=\"#FFFF99\"><em><strong>    Population :</strong></em></font> <font");
    out.println("color=\"#80FFFF\"><strong>"+rset.getString(3)+"</strong></font>");
    out.println("<font color=\"#FFFF99\"><em><strong>     Continent :</strong></em></font> <font");
    out.println("color=\"#80FFFF\"><strong>"+rset.getString(4)+"</strong></font>");
    out.println("   <font color=\"#FFFF99\"><em><strong>  Risk Rate :</strong></em></font> <font");
    out.println("color=\"#80FFFF\"><strong>"+rset.getString(5)+"</strong></font>");
    out.println("  <font color=\"#FFFFCC\"><em><strong>  Hemisphere :</strong></em></font> <font");
    out.println("color=\"#80FFFF\"><strong>"+rset.getString(7)+"</strong></font>");
    out.println("  <font color=\"#FFFFCC\"><em><strong>  Discovered :</strong></em></font> <font");
    out.println("color=\"#80FFFF\"><strong>"+rset.getString(8)+"</strong></font></pre>");
    out.println("        </blockquote>");
    out.println("        <hr size=\"3\" color=\"#008000\">");
    out.println("    </blockquote>");
    out.println("</form>");
    out.println("<p align=\"center\"><a");
    out.println("href=\"http://dbhost.example:3768/cps616spring99-docs/student01/assign2/assign2.html\"><em><strong>Go");
    out.println("back to the assignment #2 page</strong></em></a><em><strong> </strong></em></p>");
    out.println("</body>");
    out.println("</html>");
    // The column count from the metadata bounds both loops, so the header row and the value row
    // have the same length.
    ResultSetMetaData rsmd = rset.getMetaData();
    int numberOfColumns = rsmd.getColumnCount();
    out.println("<hr>");
    out.println("<h3>Database Columns and Data</h3>");
    out.println("<table border=3>");
    out.println("<tr>");
    // Labels come from getColumnLabel, so a column alias in the query would show here instead of
    // the column name.
    for (int i=1; i<=numberOfColumns;i++){
        out.println("<th>"+rsmd.getColumnLabel(i)+"</th>");
    }
    out.println("</tr>");
    out.println("<tr>");
    // Values come from the same current row that the form above used.
    for (int i=1; i<=numberOfColumns;i++){
          int type = rsmd.getColumnType(i);
          dispElement(rset,type,out,i);
    }
    out.println("</tr>");
    out.println("</table>");
}
//Routine to write out element from a field of a row
// Switches dynamically depending on column type
private void dispElement
  (ResultSet rset,int type,PrintStream out,int position)throws SQLException
  {
        // Each supported JDBC type is read with its matching getter. A column of any other type
        // writes no cell, so the cells after it sit under earlier headers.
        switch (type){
        // NUMERIC
        case Types.NUMERIC:
        case Types.DECIMAL:
        {
             // The value is returned with scale 10, so a stored 65 prints as 65.0000000000.
             BigDecimal dec = rset.getBigDecimal(position,10);
             out.println("<th>"+dec.toString()+"</th>");
             break;
        }
        // DOUBLE
        case Types.DOUBLE:
        case Types.FLOAT:
        {
             double d = rset.getDouble(position);
             out.println("<th>"+new Double(d)+"</th>");
             break;
        }
        // SMALL INTEGER
        case Types.SMALLINT:
        {

             // Widened to int only for printing.
             short i = rset.getShort(position);
             out.println("<th>"+new Integer(i)+"</th>");
             break;
        }
        // BIG INTEGER
        case Types.BIGINT:
        {
             long l =  rset.getLong(position);
             out.println("<th>"+new Long(l)+"</th>");
             break;
        }
        // REAL TYPE
        case Types.REAL:
        {
             float f =  rset.getFloat(position);
             out.println("<th>"+new Float(f)+"</th>");
             break;
        }

        // INTEGER type
        case Types.INTEGER:
        {
             int iv = rset.getInt(position);
             out.println("<th>"+new Integer(iv)+"</th>");
             break;
        }
        // TINY INTEGER
        case Types.TINYINT:
        {
             // Widened to int only for printing.
             byte b = rset.getByte(position);
             out.println("<th>"+new Integer(b)+"</th>");
             break;
        }
        // BOOLEAN TYPE
        case Types.BIT:
        {
             boolean bit = rset.getBoolean(position);
             out.println("<th>"+new Boolean(bit)+"</th>");
             break;
        }
        // STRINGS
        case Types.CHAR:
        case Types.LONGVARCHAR:
        case Types.VARCHAR:
        {
             String strval = rset.getString(position);
             out.println("<th>"+strval+"</th>");
             break;
        }
        // BINARY
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        {
             byte bval[] = rset.getBytes(position);
             // With high byte 0 each byte becomes one char in the range 0 to 255, with no charset
             // decoding. Byte 0xE9 becomes char U+00E9.
             out.println("<th>"+new String(bval,0)+"</th>");
             break;
        }
        // DATE
        case Types.DATE:
        {
             Date date = rset.getDate(position);
             out.println("<th>"+date.toString()+"</th>");
             break;
        }
        // TIME
        case Types.TIME:
        {
             Time time = rset.getTime(position);
             out.println("<th>"+time.toString()+"</th>");
             break;
        }
        // Time Stamp
        case Types.TIMESTAMP:
        {
             Timestamp tstamp = rset.getTimestamp(position);
             out.println("<th>"+tstamp.toString()+"</th>");
             break;
        }
        // Other column types are not displayed
        default:
        {
            break;
        }
      }

  }
  // Print header HTML
  private void printPageHeader(PrintStream out) {
    // Printed before the Query check in service, so a request without a query still gets the head.
    out.println("<html>");
    out.println("<head>");
    out.println("<meta http-equiv=\"Content-Type\"");
    out.println("content=\"text/html; charset=iso-8859-1\">");
    out.println("<meta name=\"GENERATOR\" content=\"Microsoft FrontPage Express 2.0\">");
    out.println("<title>http://author-pc.example/images/DBServlet.html</title>");
    out.println("<tltle>");
    out.println("</head>");
  }
  // Print page footer
  private void printPageFooter (PrintStream out){
    // Runs on every path through service: no query, success, and caught exceptions.
    out.println("</body>");
    out.println("</html>");
    // Pushes everything written through the PrintStream on to the response stream before service
    // returns.
    out.flush();
  }
}
