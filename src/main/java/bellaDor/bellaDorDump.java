/*
 * Loads a game through bellaDorRun and prints a human-readable dump of its rooms, objects, tasks,
 * events, NPCs, room groups, variables, ALRs and synonyms to standard output. The String-array
 * constructor reads command-line switches such as +rooms or -all plus exactly one filename, then
 * calls init, which points the fields at the loaded run's arrays. go() then calls the show method
 * for each selected section in a fixed order. Each show method loops over one array and calls the
 * matching print method for every entry, and the String helpers capture one entry's print output
 * as text. The name helpers turn stored indices into names, and most stored references are 1-based
 * or offset, so callers adjust them before lookup.
 */
package bellaDor;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;

/*	A very simple class to dump everything there is to know about this game
*/

class bellaDorDump	{
	/**
	 * Direction labels indexed by an exit's slot in a room's Exits array, so slot i prints
	 * dirs[i]. printRoom picks the 12-label table when the global EightBitCompass flag is set; for
	 * example slot 8 reads "Northeast" only in that table.
	 */
	static final String[] dirnames4 = { "North", "East", "South", "West", "Up", "Down", "In", "Out" }; 
	static final String[] dirnames8 = { "North", "East", "South", "West", "Up", "Down", "In", "Out", "Northeast", "Southeast", "Southwest", "Northwest" }; 

	/**
	 * Set by init; every array field below refers to the same array object held by this run, so no
	 * per-entry data is copied.
	 */
	bellaDorRun jar;
	/**
	 * Key/value store that showGame enumerates in full and printRoom reads for its "Globals"
	 * entry.
	 */
	bellaDorObject game;

	/**
	 * The print methods index these arrays 0-based; references stored inside entries are usually
	 * 1-based or offset and are decremented before being used here.
	 */
	bellaDorObject[] rooms;
	bellaDorObject[] objects;
	bellaDorObject[] tasks;
	bellaDorObject[] events;
	bellaDorObject[] npcs;
	bellaDorObject[] synonyms;
	bellaDorObject[] alrs;
	bellaDorObject[] roomgroups;
	bellaDorObject[] vars;

	bellaDorParser[] commands;

	/**
	 * Section switches, normally set by the String-array constructor; go() prints one section for
	 * each flag that is true.
	 */
	boolean	s_game, s_rooms, s_objects, s_events, s_tasks, s_npcs; 
	boolean s_roomgroups, s_vars, s_alrs, s_synonyms;

	/**
	 * When true, printRoom, printObject, printTask and printNPC print the raw entry's string form
	 * and skip formatting; the event, synonym, ALR, room-group and variable printers ignore it.
	 */
	boolean s_hash;

	/**
	 * Must run before any show, print or name method, because they all read these fields; both
	 * constructors that load a run call it.
	 */
	void init( bellaDorRun in )	{
		jar = in;
		game = jar.game;
		rooms = jar.rooms;
		objects = jar.objects;
		tasks = jar.tasks;	
		events = jar.events;
		npcs = jar.npcs;
		synonyms = jar.synonyms;
		alrs = jar.alrs;
		roomgroups = jar.roomgroups;
		vars = jar.vars;

		commands = jar.commands;
	}

	/**
	 * Prints the message to standard error and ends the JVM with status 1, so the constructor's
	 * validation steps never continue past a failed check.
	 */
	void error( String in )	{
		System.err.println( in );
		System.exit( 1 );
	}

	/**
	 * Copies into a typed array. Every element must be a bellaDorObject or null, or the cast throws
	 * ClassCastException.
	 */
	bellaDorObject[] dupe( Object in )	{
		// The cast throws ClassCastException when the argument is not an Object array.
		Object[] o = (Object[])in;
		bellaDorObject[] out = new bellaDorObject[ o.length ];
		for( int i = 0; i < o.length; i++ )	{
			out[ i ] = (bellaDorObject)(o[ i ]);
		}

		return( out );
	}

	/**
	 * Prints one line per game entry: arrays of plain objects are listed comma-separated, a nested
	 * bellaDorObject is expanded one level with each of its keys, and any other value is printed
	 * through string conversion.
	 */
	void showGame( PrintWriter out )	{
		out.println( "Game: " );
		// Keys arrive in whatever order game.keys() yields, and each is cast to String, so a
		// non-String key would throw.
		Enumeration en = game.keys();
		while( en.hasMoreElements() )	{
			String key = (String)en.nextElement();
			out.print( "   " + key + " --> " );

			Object o = game.get( key );

			// bellaDorObject[] must be tested before Object[]. Every bellaDorObject[] is also an
			// Object[], so it would otherwise be listed element by element.
			if( o instanceof bellaDorObject[] )	{
				out.println( "bellaDorObject[]" );
			}
			else if( o instanceof Object[] )	{
				Object[] os = (Object[])o;
				for( int q = 0; q < os.length; q++ )	{
					out.print( os[ q ] + ", " );
				}
				out.println();
			}
			else if( o instanceof bellaDorObject )	{
				bellaDorObject obj = (bellaDorObject)o;
				out.println( "bellaDorObject " + obj.type + ':' );
				Enumeration e2 = obj.keys();
				while( e2.hasMoreElements() )	{
					String str = (String)e2.nextElement();
					out.println( "        " + str + " --> " + obj.get( str ) );
				}
			}
			else	{
				out.println( o );
			}
		}
	}

	/**
	 * Prints every object's full block first, then seven filtered listings. Each listing restarts
	 * its counter at 0, so the number shown is the position within that listing, not the object
	 * index; if objects 2 and 5 are the only static ones they appear as Static object #0 and #1.
	 */
	void showObjects( PrintWriter out )	{
		for( int i = 0; i < objects.length; i++ )	{
			printObject( out, i );
		}

		out.println();
		out.println( "Typed Object Lists:" );
		out.println();

		int count;

		count = 0;
		for( int i = 0; i < objects.length; i++ )	{
			// SitLie is treated as bit flags: value 1 marks sit/stand and value 2 marks lie-on, so
			// an object with SitLie 3 appears in both listings.
			if( ( objects[ i ].getI( "SitLie" ) & 1 ) != 0 )	{
				out.println( "Sit/Stand Object #" + count + " == " + objects[ i ].get( "Short" ) );
				count++;
			}
		}
		// A blank separator follows a listing only when it printed at least one line, so empty
		// categories leave no gap.
		if( count > 0 )
			out.println();
		count = 0;
		for( int i = 0; i < objects.length; i++ )	{
			if( ( objects[ i ].getI( "SitLie" ) & 2 ) != 0 )	{
				out.println( "Lieable Object #" + count + " == " + objects[ i ].get( "Short" ) );
				count++;
			}
		}
		if( count > 0 )
			out.println();

		// The Static and Dynamic listings test the same flag with opposite results, so each object
		// lands in exactly one of the two.
		count = 0;
		for( int i = 0; i < objects.length; i++ )	{
			if( objects[ i ].getB( "Static" ) )	{
				out.println( "Static object #" + count + " == " + objects[ i ].get( "Short" ) );
				count++;
			}
		}
		if( count > 0 )
			out.println();
		count = 0;
		for( int i = 0; i < objects.length; i++ )	{
			if( ! objects[ i ].getB( "Static" ) )	{
				out.println( "Dynamic object #" + count + " == " + objects[ i ].get( "Short" ) );
				count++;
			}
		}
		if( count > 0 )
			out.println();

		count = 0;	
		for( int i = 0; i < objects.length; i++ )	{
			if( objects[ i ].getB( "Surface" ) )	{
				out.println( "Surface object #" + count + " == " + objects[ i ].get( "Short" ) );
				count++;
			}
		}
		if( count > 0 )
			out.println();
		count = 0;
		for( int i = 0; i < objects.length; i++ )	{
			if( objects[ i ].getB( "Container" ) )	{
				out.println( "Container object #" + count + " == " + objects[ i ].get( "Short" ) );
				count++;
			}
		}
		if( count > 0 )
			out.println();
		count = 0;
		for( int i = 0; i < objects.length; i++ )	{
			// An object qualifies when either Openable or CurrentState is nonzero.
			if( ( objects[ i ].getI( "Openable" ) != 0 ) ||
				( objects[ i ].getI( "CurrentState" ) != 0 )  )	{
				out.println( "Stateful / Openable object #" + count + " == " + objects[ i ].get( "Short" ) );
				count++;
			}
		}
		if( count > 0 )
			out.println();
	}

	/**
	 * Renders the same text printObject would print into an in-memory buffer; closing the
	 * PrintWriter flushes it before the buffer is read.
	 */
	String StringObject( int in )	{
		StringWriter str = new StringWriter();
		PrintWriter out = new PrintWriter( str );
		printObject( out, in );
		out.close();
		return( str.toString() );
	}

	void showRooms( PrintWriter out )	{
		for( int i = 0; i < rooms.length; i++ )	{
			printRoom( out, i );
		}
	}
	String StringRoom( int in )	{
		StringWriter str = new StringWriter();
		PrintWriter out = new PrintWriter( str );
		printRoom( out, in );
		out.close();
		return( str.toString() );
	}

	void showTasks( PrintWriter out )	{
		// Defaults to distro false, which lists every command of every task.
		showTasks( out, false );
	}
	void showTasks( PrintWriter out, boolean distro )	{
		for( int i = 0; i < tasks.length; i++ )	{
			printTask( out, i, distro );
		}
	}
	String StringTask( int in )	{
		StringWriter str = new StringWriter();
		PrintWriter out = new PrintWriter( str );
		printTask( out, in );
		out.close();
		return( str.toString() );
	}

	void showNPCs( PrintWriter out )	{
		for( int i = 0; i < npcs.length; i++ )	{
			printNPC( out, i );
		}
	}
	String StringNPC( int in )	{
		StringWriter str = new StringWriter();
		PrintWriter out = new PrintWriter( str );
		printNPC( out, in );
		out.close();
		return( str.toString() );
	}

	void showVars( PrintWriter out )	{
		for( int i = 0; i < vars.length; i++ )	{
			printVariable( out, i );
		}
	}

	void showALRs( PrintWriter out )	{
		for( int i = 0; i < alrs.length; i++ )	{
			printALR( out, i );
		}
	}

	void showRoomGroups( PrintWriter out )	{
		for( int i = 0; i < roomgroups.length; i++ )	{
			printRoomGroup( out, i );
		}
	}
	String StringRoomGroup( int in )	{
		StringWriter str = new StringWriter();
		PrintWriter out = new PrintWriter( str );
		printRoomGroup( out, in );
		out.close();
		return( str.toString() );
	}

	void showSynonyms( PrintWriter out )	{
		for( int i = 0; i < synonyms.length; i++ )	{
			printSynonym( out, i );
		}
	}

	void showEvents( PrintWriter out )	{
		for( int i = 0; i < events.length; i++ )	{
			printEvent( out, i );
		}
	}
	String StringEvent( int in )	{
		StringWriter str = new StringWriter();
		PrintWriter out = new PrintWriter( str );
		printEvent( out, in );
		out.close();
		return( str.toString() );
	}

	/**
	 * Sections always appear in this order, whatever order the switches were given in. Closing the
	 * writer also closes System.out, so nothing can be printed to standard output afterwards.
	 */
	void go() throws IOException	{
		PrintWriter out = new PrintWriter( System.out );
			
		if( s_game == true )	showGame( out );
		if( s_rooms == true )	showRooms( out );
		if( s_objects == true )	showObjects( out );
		if( s_events == true )	showEvents( out );
		if( s_tasks == true )	showTasks( out );
		if( s_npcs == true )	showNPCs( out );
		if( s_roomgroups == true )	showRoomGroups( out );
		if( s_vars == true )	showVars( out );
		if( s_alrs == true )	showALRs( out );
		if( s_synonyms == true )	showSynonyms( out );

		out.flush();
		out.close();
	}

	//	Entry point for jar dump
	public static void main( String[] args )	{
		// Any exception, including one from loading the file, is printed as a stack trace instead
		// of propagating; error() ends the JVM directly and never reaches this handler.
		try	{
			bellaDorDump jd = new bellaDorDump( args );
			jd.go();
		}
		catch( Throwable e )	{
			e.printStackTrace();
		}
	}

	/**
	 * Takes a 0-based task index. Out of range it returns an OOB marker; otherwise it returns the
	 * first entry of the task's Command array wrapped in angle brackets.
	 */
	String TaskName( int in )	{
		if( in < 0 || in >= tasks.length )	{
			return( "<OOB Task #" + in + '>' );
		}
		return( '<' + (String)( (Object[])tasks[ in ].get( "Command" ) )[ 0 ] + '>' );
	}
	/**
	 * Takes a 0-based index. A stored 0 meaning "none" that a caller decremented to -1 yields the
	 * OOB marker here instead of an exception.
	 */
	String ObjectName( int in )	{
		if( in < 0 || in >= objects.length )	{
			return( "(OOB Object #" + in + ')' );
		}
		return( objects[ in ].getS( "Short" ) );
	}
	/**
	 * Same bounds rule as ObjectName; for example index 12 with 10 rooms returns "(Out of bounds
	 * room #12)".
	 */
	String RoomName( int in )	{
		if( in < 0 || in >= rooms.length )	{
			return( "(Out of bounds room #" + in + ')' );
		}
		return( rooms[ in ].getS( "Short" ) );
	}
	/**
	 * Returns Prefix and Name joined by " -- " for a 0-based NPC index.
	 */
	String NPCName( int in )	{
		if( in < 0 || in >= npcs.length )	{
			return( "(OOB NPC #" + in + ')' );
		}
		return( npcs[ in ].getS( "Prefix" ) + " -- " + npcs[ in ].getS( "Name" ) );
	}
	/**
	 * The flag is read as "incomplete": true gives "Incomplete" and false gives "Complete", which
	 * is why callers pass getBI/getB values straight in.
	 */
	String Complete( boolean in )	{
		return( in ? "Incomplete" : "Complete" );
	}

	//	Not a member function ...
	static boolean active( String in )	{
		boolean ret = false;
		if( in != null && in.length() > 0 )	{
			ret = true;
		}
		return( ret );
	}

	//	not a member function...
	//	Use this function to determine if an object has any associated data
	static boolean dataResource( bellaDorObject in )	{
		// True when either the sound or the graphic file name is non-empty; a null argument throws
		// NullPointerException at the first getS call.
		boolean res = false;
		if(	active( in.getS( "SoundFile" ) ) == true ||
			active( in.getS( "GraphicFile" ) ) == true )
		{
			res = true;
		}
		return( res );
	}

	//	not a member function...
	static String StringResource( String pre, bellaDorObject in )	{
		// Returns an empty string when there is no resource, so callers can print the result
		// unconditionally. Otherwise it returns the prefix followed by " RSC {sound,graphic}";
		// with sound "a.wav" and no graphic the tail reads " RSC {a.wav,}".
		String ret = "";
		if( dataResource( in ) == true )	{
			ret = pre + " RSC {" + in.getS( "SoundFile" ) + ',' + in.getS( "GraphicFile" ) + '}';
		}
		return( ret );
	}

	/**
	 * Prints the room header and resource, then one line per exit, then one line per alternate
	 * description, then a blank gap.
	 */
	void printRoom( PrintWriter out, int rn )	{
		bellaDorObject room = rooms[ rn ];
		if( s_hash )	{
			out.println( room );
			out.println();
			return;
		}

		String[] dirs = dirnames4;
		// Globals must be a bellaDorObject or the cast throws. Every non-null exit slot must have
		// a label in the chosen table.
		if( ( (bellaDorObject)( game.get( "Globals" ) ) ).getB( "EightBitCompass" ) )	{
			dirs = dirnames8;
		}

		out.println( "Room #" + rn + ":  " + room.getS( "Short" ) + '(' + room.getS( "Long" ) + ')' );
		out.print( StringResource( "  and rsc ", (bellaDorObject)room.getO( "Res" ) ) );
		// Null slots mean there is no exit in that direction and print nothing.
		Object[] exits = (Object[])room.get( "Exits" );
		for( int i = 0; i < exits.length; i++ )	{
			if( exits[ i ] != null )	{
				bellaDorObject my = (bellaDorObject)exits[ i ];
				// Dest is 1-based, so Dest 3 names rooms[2], and Dest 0 gives the out-of-bounds
				// marker.
				out.print( dirs[ i ] + " to " + RoomName( my.getI( "Dest" ) - 1 ) );

				// All three Vars zero means the exit is unconditional. Otherwise Var3 selects the
				// condition: 0 is a task, 1 is a stateful object, and any other value is printed
				// raw.
				if( my.getI( "Var1" ) != 0 ||
					my.getI( "Var2" ) != 0 ||
					my.getI( "Var3" ) != 0 )	{
					if( my.getI( "Var3" ) == 0 )	{
						// Var1 is a 1-based task number; Var2 read through getBI prints
						// "Incomplete" when true.
						out.print( " if task #" + ( my.getI( "Var1" ) - 1 ) + ", <" + TaskName( my.getI( "Var1" ) - 1 ) + "> is " + (my.getBI( "Var2" ) ? "Incomplete" : "Complete" ) );
					}
					else if( my.getI( "Var3" ) == 1 )	{
						// Var1 - 1 indexes the list of stateful objects; jar.StatefulObject maps
						// that position to an object index, which is then named.
						out.print( " if stateful object #" + ( my.getI( "Var1" ) - 1 ) + ", #" + jar.StatefulObject( my.getI( "Var1" ) - 1 ) + ", " + jar.ObjectName( jar.StatefulObject( my.getI( "Var1" ) - 1 ) ) + " is in state #" + my.getI( "Var2" ) );
					}
					else	{
						//	Fallthrough
						out.print( " if FALLTHROUGH exit-restriction ( " + my.getI( "Var1" ) + ", " + my.getI( "Var2" ) + ", " + my.getI( "Var3" ) + ')' );
					}
				}

				out.println();	
			}
		}
		// Each alternate description has a condition chosen by Type: 0 is a task, 1 is an object
		// state, and 2 is an object condition. Var2 holds a 1-based task or object number, with 0
		// meaning none.
		Object[] alts = (Object[])room.get( "Alts" );
		for( int i = 0; i < alts.length; i++ )	{
			bellaDorObject my = (bellaDorObject)alts[ i ];
			int type = my.getI( "Type" );
			if( type == 0 )	{
				if( my.getI( "Var2" ) == 0 )	{
					out.print( "If -no task- is " );
				}
				else	{
					out.print( "If task #" + (my.getI( "Var2" ) - 1 ) + " <" + TaskName( my.getI( "Var2" ) - 1 ) + "> is " );
				}
				// Var3 is read through getBI, so true prints "Incomplete".
				out.print( Complete( my.getBI( "Var3" ) ) );
			}
			else if( type == 1 )	{
				if( my.getI( "Var2" ) == 0 )	{
					out.print( "If -no object-" );
				}
				else	{
					out.print( "If object# " + (my.getI( "Var2" ) - 1 ) + ", aka " + ObjectName( my.getI( "Var2" ) - 1 ) );
				}
				out.print( " is in state#" + my.getI( "Var3" ) );		
			}
			else if( type == 2 )	{
				if( my.getI( "Var2" ) == 0 )	{
					out.print( "If -no object-" );
				}
				else	{
					out.print( "If Object #" + (my.getI( "Var2" ) - 1 ) + ", aka " + ObjectName( my.getI( "Var2" ) - 1 ) );
				}
				out.print( " is in condition " + my.getI( "Var3" ) );		
			}
			else	{
				out.print( "Undefined type " + type );
			}
			// M1 is always printed; M2 is printed only when non-empty, and otherwise only the
			// second resource is mentioned. The quote opened here is closed after both branches.
			out.print( ", then print \"" + my.get( "M1" ) );
			out.print( StringResource( "  and show ", (bellaDorObject)my.getO( "Res1" ) ) );
			if( my.getS( "M2" ).length() > 0 )	{
				out.print( "\", else print \"" + my.get( "M2" )  );
				out.print( StringResource( " , and show resource ", (bellaDorObject)my.getO( "Res2" ) ) );
			}
			else	{
				out.print( StringResource( " , else resource ", (bellaDorObject)my.getO( "Res2" ) ) );
			}
			out.print( "\"." );

			// A non-empty Changed value replaces the room's short name.
			if( my.getS( "Changed" ).length() != 0 )	{
				out.print( "  Change short to " + my.get( "Changed" ) );
			}

			// HideObjects 1 prints as hiding the room's objects; any other nonzero value is
			// printed raw.
			if( my.getI( "HideObjects" ) != 0 )	{
				if( my.getI( "HideObjects" ) == 1 )	{
					out.print( " and hide the objects in the room, " );
				}
				else	{
					out.print( " and HideObjects == " + my.getI( "HideObjects" ) );
				}
			}

			// Only DisplayRoom values 0, 1 and 2 end the line. Any other value prints no newline,
			// so the next alternate continues on the same line.
			if( my.getI( "DisplayRoom" ) == 0 )	{
				out.println( " and start the description with this one." );
			}
			else if( my.getI( "DisplayRoom" ) == 1 )	{
				out.println( " and start directly after the long room description" );
			}
			else if( my.getI( "DisplayRoom" ) == 2 )	{
				out.println( " and append this to other descriptions." );
			}
		}

		// println of two newlines leaves three line breaks between rooms.
		out.println( "\n\n" );
	}

	/**
	 * Prints the names and description, then the location line, then a status line with resources,
	 * then a gap.
	 */
	void printObject( PrintWriter out, int me )	{
		bellaDorObject o = objects[ me ];
		if( s_hash )	{
			out.println( o );
			out.println();
			return;
		}

		out.print( "Object #" + me + ": " + o.get( "Prefix" ) + "--" + o.get( "Short" ) );
		// Alias may be absent, so it is null-checked before listing.
		Object[] al = o.getA( "Alias" );
		if( al != null )	{
			for( int i = 0; i < al.length; i++ )	{
				out.print( " aka " + al[ i ] );
			}
		}
		out.print( " \"" + o.get( "Description" ) + "\"  " );
		// Task is 1-based with 0 meaning no alternate description; TaskStat passed to Complete
		// prints "Incomplete" when true.
		if( o.getI( "Task" ) != 0 )	{
			out.print( " but if task #" + ( o.getI( "Task" ) - 1 ) + ", <" + TaskName( o.getI( "Task" ) - 1 ) + "> is " + Complete( o.getB( "TaskStat" ) ) + ", then show  \"" + o.get( "AltDesc" ) + "\" instead." );
		}
		if( o.getS( "InRoomDesc" ).length() != 0 )	{
			out.print( "   When in the room, list description as  \"" + o.get( "InRoomDesc" ) +'"' );
			// 0 adds no qualifier, 1 and 2 have fixed wording, and other values print raw.
			if( o.getI( "OnlyWhenNotMoved" ) == 1 )	{
				out.print( " as long as it hasn't been moved." );
			}
			else if( o.getI( "OnlyWhenNotMoved" ) == 2 )	{
				out.print( " as long as it hasn't been moved or it's in the initial location." );
			}

			else if( o.getI( "OnlyWhenNotMoved" ) != 0 )	{
				out.print( " (unknown value for #OnlyWhenNotMoved == " + o.getI( "OnlyWhenNotMoved" ) );
			}
		}
		out.println();		
		// Static objects store a Where record or an NPC attachment; dynamic objects store a coded
		// InitialPosition instead.
		if( o.getB( "Static" ) )	{
			bellaDorObject w = (bellaDorObject)o.get( "Where" );
			// For NPC parts, Parent 0 is the player and n names npcs[n - 1]. The number printed is
			// Parent itself, so Parent 2 prints "Part of npc #2" and names npcs[1].
			if( w.getB( "NPCPart" ) )	{
				int index = o.getI( "Parent" );
				String str;
				if( index == 0 )	{
					str = "the player";
				}
				else	{
					str = npcs[ index - 1 ].getS( "Prefix" ) + " | " + npcs[ index - 1 ].getS( "Name" );
				}

				out.println( "Part of npc #" + index + '(' + str + ')' );
			}
			else	{
				out.print( "Found in Rooms: " );
				// Type 3 means every room and Type 0 none. Any other type uses the boolean Rooms
				// array, where slot 0 gets its own note and slot i names rooms[i - 1]. The local
				// array shadows the field, hence this.rooms.
				if( w.getI( "Type" ) == 3 )	{
					out.print( "ALL" );	
				}
				else if( w.getI( "Type" ) != 0 )	{
					boolean[] rooms = (boolean[])w.get( "Rooms" );
					if( rooms[ 0 ] )	out.print( "unk room -1 " );
					for( int i = 1; i < rooms.length; i++ )	{
						if( rooms[ i ] )	{
							out.print( this.rooms[ i - 1 ].get( "Short" ) + ", " );
						}
					}
				}
				else	{
					out.print( "NONE" );
				}
				out.println();
			}
		}
		else	{
			out.print( "Starts off in room: " );
			// InitialPosition code: 0 hidden, 1 held, 2 in a container, 3 on a supporter, 4 up to
			// 3 + rooms.length the room at loc - 4, 4 + rooms.length worn, and larger values out
			// of range. With 10 rooms, loc 7 is rooms[3], loc 14 is worn and loc 15 prints "OOB
			// Room #11".
			int loc = o.getI( "InitialPosition" );
			int parent = o.getI( "Parent" );

			if( loc == 0 )	{
				out.println( "Hidden" );
			}
			else if( loc == 1 )	{	//	held
				// Parent 0 is the player; n is NPC n - 1.
				if( parent == 0 )	{
					out.println( "Held by player" );
				}
				else	{
					out.println( "Held by NPC " + NPCName( parent - 1 ) );	
				}
			}
			else if( loc == 2 )	{	//	Container
				// Parent is used as a container position without decrementing, and
				// jar.ContainerObject maps it to an object index.
				out.println( "In container #" + parent + ", aka Object#" + jar.ContainerObject( parent ) + ", aka " + ObjectName( jar.ContainerObject( parent ) ) );
			}
			else if( loc == 3 )	{	//	supporter
				// Parent is a supporter position, mapped through jar.SurfaceObject the same way.
				out.println( "On supporter #" + parent + ", aka Object#" + jar.SurfaceObject( parent ) + ", aka " + ObjectName( jar.SurfaceObject( parent ) ) );
			}
			else if( loc < 4 + rooms.length )	{	//	First of all, are we in a room?
				out.println( rooms[ loc - 4 ].get( "Short" ) );
			}
			else if( loc == 4 + rooms.length )	{	//	worn
				if( parent == 0 )	{
					out.println( "Worn by player" );
				}
				else	{
					out.println( "Worn by NPC " + NPCName( parent - 1 ) );	
				}
			}
			else	{	//		Hmm - not a room, out of bounds	
				out.println( "OOB Room #" + ( loc - 4 ) );
			}
		}
		// Capacity is always printed, even for non-containers; Edible, Wearable and SizeWeight are
		// printed only for dynamic objects.
		out.print( "With statuses:  " );
		if( o.getB( "Container" ) )	{
			out.print( "Container  " );
		}
		out.print( "Capacity:" + o.getI( "Capacity" ) + "  " );
		if( o.getB( "Surface" ) )	{
			out.print( "Surface  " );
		}
		if( o.getI( "SitLie" ) != 0 )	{
			out.print( "SitLie==" + o.getI( "SitLie" ) + "  " );
		}
		if( o.getB( "Readable" ) )	{
			out.print( "Readable with text=\"" + o.get( "ReadText" ) + "\"  " );
		}
		if( o.getB( "Static" ) == false )	{	//	not static
			if( o.getB( "Edible" ) )	{
				out.print( "Edible  " );
			}
			if( o.getB( "Wearable" ) )	{
				out.print( "Wearable  " );
			}
			out.print( "With size/weight=" + o.get( "SizeWeight" ) + "  " );
		}		

		// A nonzero CurrentState also prints the total States and whether the state is mentioned.
		if( o.getI( "CurrentState" ) != 0 )	{
			out.print( "and starts in state " + o.get( "CurrentState" ) + " of " + o.get( "States" ) + " and state is " + ( o.getB( "StateMentioned" ) ? "" : "not " )
				+ "mentioned." );
		}

		out.print( "Hidden=" + o.get( "Hidden" ) + "  " );

		if( o.getI( "Openable" ) != 0 )	{
			out.print( "Openable=" + o.getI( "Openable" ) + ", Key=" + o.get( "Key" ) + "  " );
		}

		// Both resource slots are passed on even when empty, because StringResource prints nothing
		// for an empty one.
		out.print( StringResource( ", rsc1 == ", (bellaDorObject)o.getO( "Res1" ) ) );
		out.print( StringResource( ", rsc2 == ", (bellaDorObject)o.getO( "Res2" ) ) );

		out.println( "\n\n" );
	}

	void printTask( PrintWriter out, int num )	{
		printTask( out, num, false );
	}
	/**
	 * Prints the commands, hint, rooms, restrictions, completion output, actions, reversal and
	 * repeat settings, and the and/or pattern.
	 */
	void printTask( PrintWriter out, int num, boolean distro )	{
		//	With distro set, only the first '#' command and the first other command are listed
		boolean ticked = false, problem = false;
	
		bellaDorObject task = tasks[ num ];
		if( s_hash )	{
			out.println( task );
			out.println();
			return;
		}

		out.println( "Task #" + num + ", Accomplished by: " );

		Object[] imps = task.getA( "Command" );
		// With distro, ticked marks that a command starting with '#' was printed and problem marks
		// that another command was printed, so later commands of either kind are skipped;
		// ["#a","b","#c","d"] prints only "#a" and "b". An empty command string throws at
		// charAt(0).
		for( int i = 0; i < imps.length; i++ )	{
			if( distro == true )	{
				char fc = ((String)imps[ i ]).charAt(  0 );
				if( fc == '#' )	{
					if( ticked == true )	{
						continue;
					}
					ticked = true;
				}
				else	{
					if( problem == true )	{
						continue;
					}
					problem = true;
				}
			}
			out.println( "  - " + imps[ i ] );
		}

		// The hint line is printed only when a question is set.
		if( task.getS( "Question" ).length() != 0 )	{
			out.println( "Hint available: " + task.get( "Question" ) + ",   " + task.get( "Hint1" ) + ",    " + task.get( "Hint2" ) );
		}

		// Type 3 means all rooms and prints no rooms line. Otherwise the Rooms flags are indexed
		// directly as 0-based room numbers, unlike the offset used in printObject.
		bellaDorObject w = (bellaDorObject)task.get( "Where" );
		if( w.getI( "Type" ) != 3 )	{
			out.print( "The task can be accomplished in rooms: " );
			if( w.getI( "Type" ) == 0 )	{
				out.print( "None" );
			}
			else if( w.getI( "Type" ) == 3 )	{
				out.print( "All" );
			}
			else	{
				boolean[] rooms = (boolean[])w.get( "Rooms" );
				for( int i = 0; i < rooms.length; i++ )	{
					if( rooms[ i ] )	{
						out.print( RoomName( i ) + ", " );
					}
				}
			}
			out.println();
		}

		// getBA decides whether the restriction list has entries to print.
		if( task.get( "Restrictions" ) != null )	{
			if( task.getBA( "Restrictions" ) )	{
				out.println( "And is subject to restrictions: " );
				Object[] o2 = task.getA( "Restrictions" );
				for( int i = 0; i < o2.length; i++ )	{
					bellaDorObject rstr = (bellaDorObject)o2[ i ];

					out.print( "    " );

					// Restriction Type: 0 object location, 1 object state, 2 task completion, 3
					// character position, 4 variable. Every restriction line ends with its
					// optional failure message.
					int typ = rstr.getI( "Type" );
					switch( typ )	{
					case 0:	//	object location
						int op1 = rstr.getI( "Var1" );
						int op2 = rstr.getI( "Var2" );
						int op3 = rstr.getI( "Var3" );

						// Var1: 0 no object, 1 any, 2 the referenced object, and n ≥ 3 is dynamic
						// object n - 3, mapped to an object index through jar.DynamicObject.
						if( op1 == 0 )	{
							out.print( "No Object" );
						}
						else if( op1 == 1 )	{
							out.print( "Any Object" );
						}
						else if( op1 == 2 )	{
							out.print( "The Referenced Object" );
						}
						else if( op1 >= 3 )	{
							out.print( "The DynamicObject #" + (op1 - 3) + ", " + ObjectName( jar.DynamicObject( op1 - 3 ) ) );
						}

						// Var2 0–5 are positive relations and 6–11 the same relations negated,
						// which is why each case below pairs n with n + 6; Var2 8 reads "must not
						// be worn by".
						if( op2 >= 0 && op2 < 6 )	{
							//	is located in
							out.print( " must be " );
						}
						else if( 6 <= op2 && op2 < 12 )	{
							//	isn't located in
							out.print( " must not be " );
						}
						else	{
							out.print( " (var2==" + op2 + ", unknown)" );
						}

						// How Var3 is read depends on the relation. For a room it is 1-based with
						// 0 hidden. For a character, 0 is the player, 1 the referenced character
						// and n ≥ 2 NPC n - 2. For a container or supporter it is a 1-based
						// position mapped through jar.
						switch( op2 )	{
						case 0:
						case 6:
							out.print( "in room " );
							if( op3 == 0 )	{
								out.print( "Hidden" );
							}
							else	{
								out.print( "#" + (op3-1) + ", " + RoomName( op3 - 1 ) );
							}
						break;
						case 1:
						case 7:
							out.print( "held by " );
							if( op3 == 0 )	{
								out.print( "the player" );
							}
							else if( op3 == 1 )	{
								out.print( "the referenced character" );
							}
							else	{
								out.print( "NPC #" + (op3-2) + ", " + NPCName( op3 - 2 ) );
							}
						break;
						case 2:
						case 8:
							out.print( "worn by " );
							if( op3 == 0 )	{
								out.print( "the player" );
							}
							else if( op3 == 1 )	{
								out.print( "the referenced character" );
							}
							else	{
								out.print( "NPC #" + (op3-2) + ", " + NPCName( op3 - 2 ) );
							}
						break;
						case 3:
						case 9:
							out.print( "visible to " );
							if( op3 == 0 )	{
								out.print( "the player" );
							}
							else if( op3 == 1 )	{
								out.print( "the referenced character" );
							}
							else	{
								out.print( "NPC#" + (op3 - 2) + ", " + NPCName( op3 - 2 ) );
							}
						break;
						case 4:
						case 10:
							out.print( "in object " );
							if( op3 == 0 )	{
								out.print( "Nothing" );
							}
							else	{
								out.print( "Container #" + ( op3 - 1) + ", #" + jar.ContainerObject( op3 - 1 ) + ", " + ObjectName( jar.ContainerObject( op3 - 1 ) ) );
							}
						break;
						case 5:
						case 11:
							out.print( "on object " );
							if( op3 == 0 )	{
								out.print( "Nothing" );
							}
							else	{
								out.print( "Supporter #" + ( op3 - 1) + ", #" + jar.SurfaceObject( op3 - 1 ) + ", " + ObjectName( jar.SurfaceObject( op3 - 1 ) ) );
							}
						}
					// Var2 values outside 0–11 print only the unknown marker, because the inner
					// switch has no default.
					break;
	
					case 1:	//	object state
						op1 = rstr.getI( "Var1" );
						op2 = rstr.getI( "Var2" );

						// Var1 0 means the referenced object; otherwise Var1 - 1 is a
						// stateful-object position mapped to an object index.
						if( op1 == 0 )	{
							out.print( "The Referenced Object must be in state #" + op2 );
						}
						else	{
							int sn = jar.StatefulObject( op1 - 1 );
							bellaDorObject currObj = objects[ sn ];

							out.print( "Stateful Object #" + (op1 - 1) + ", #" + sn + ", " + ObjectName( sn ) + " must be in state #" + op2 );

							// The meaning of a state number depends on the object. An openable
							// object with Key ≥ 0 reserves 0 open, 1 closed and 2 locked, so its
							// custom state n is ObjectStateName(op2 - 2). One with a lower Key
							// reserves only 0 and 1 and uses op2 - 1. A non-openable object uses
							// op2 + 1. For a lockable object, op2 4 names custom state 2.
							if( currObj.getI( "Openable" ) > 0 )	{
								if( currObj.getI( "Key" ) >= 0 )	{
									if( op2 == 0 )	{
										out.print( " (open)" );
									}
									else if( op2 == 1 )	{
										out.print( " (closed)" );
									}
									else if( op2 == 2 )	{
										out.print( " (locked)" );
									}
									else	{
										out.print( " (its #" + (op2 - 2 ) + ", " + jar.ObjectStateName( currObj, op2 - 2 ) + ')' );
									}
								}
								else	{
									if( op2 == 0 )	{
										out.print( " (open)" );
									}
									else if( op2 == 1 )	{
										out.print( " (closed)" );
									}
									else	{
										out.print( " (its #" + (op2 - 1 ) + ", " + jar.ObjectStateName( currObj, op2 - 1 ) + ')' );
									}
								}
							}
							else	{								
								out.print( " (its #" + (op2 + 1 ) + ", " + jar.ObjectStateName( currObj, op2 + 1 ) + ')' );
							}
						}
					break;
	
					case 2:	//	completed task
						op1 = rstr.getI( "Var1" );
						// Var1 is a 1-based task number, with 0 meaning no task.
						if( op1 == 0 )	{
							out.print( "No task" );
						}
						else	{
							out.print( "Task #" + (op1 - 1) + " <" + TaskName( op1 - 1 ) + '>' );
						}
						// Var2 through getBI and Complete: true reads "Incomplete".
						out.print( ' ' + Complete( rstr.getBI( "Var2" ) ) );
					break;
	
					case 3:	//	character location
						op1 = rstr.getI( "Var1" );
						op2 = rstr.getI( "Var2" );
						op3 = rstr.getI( "Var3" );

						// Var1: 0 the player, 1 the referenced character, n ≥ 2 NPC n - 2.
						if( op1 == 0 )	{
							out.print( "The Player" );
						}
						else if( op1 == 1 )	{
							out.print( "Referenced Character" );
						}
						else if( op1 >= 2 )	{
							out.print( "NPC #" + (op1 - 2) + ", " + NPCName( op1 - 2 ) );
						}

						// Var2 0/1 compare rooms with the character in Var3. 2/3 test being alone.
						// 4–6 give standing, sitting or lying on object Var3 - 1. 7 tests gender,
						// with Var3 0 male and 1 female. Other values print raw.
						if( op2 == 0 || op2 == 1 )	{
							if( op2 == 0 )	{
								out.print( " in the same room as " );
							}
							else if( op2 == 1 )	{
								out.print( " not in the same room as " );
							}
				
							if( op3 == 0 )	{
								out.print( "the player" );
							}
							else if( op3 == 1 )	{
								out.print( "the ref. char" );
							}
							else if( op3 >= 2 )	{
								out.print( "NPC #" + (op3 - 2 ) + ", " + NPCName( op3 - 2 ) );
							}
						}
						else	{
							if( op2 == 2 )	{
								out.print( " alone " );
							}
							else if( op2 == 3 )	{
								out.print( " not alone " );
							}
							else if( op2 == 4 || op2 == 5 || op2 == 6 )	{
								if( op2 == 4 )	{
									out.print( " standing on " );
								}
								else if( op2 == 5 )	{
									out.print( " sitting on " );
								}
								else if( op2 == 6 )	{
									out.print( " lying on " );
								}
								out.print( " resp obj #" + ( op3 - 1) );
							}
							else if( op2 == 7 )	{
								out.print( " of gender " );
								if( op3 == 0 )	{
									out.print( "Male" );
								}
								else if( op3 == 1 )	{
									out.print( "Female" );
								}
								else	{
									out.print( "(v3 == " + op3 + ')' );
								}
							}
							else	{
								out.print( " (v2== " + op2 + ") " );
							}
						}
					break;
	
					case 4:	//	variable
						// Var1 0 and 1 do not name variables; other values index vars[Var1 - 2],
						// so Var1 5 is vars[3].
						if( rstr.getI( "Var1" ) == 0 || rstr.getI( "Var1" ) == 1 )	{
							out.print( "Unknown variable " + rstr.getI( "Var1" ) );
						}
						else	{
							bellaDorObject var = vars[ rstr.getI( "Var1" ) - 2 ];
							out.print( "Variable " + var.get( "Name" ) + ' ' );
							if( var.getI( "Type" ) == 0 )	{
								int op = rstr.getI( "Var2" );
								// Integer comparisons: op 0–5 compare with a literal, and op 10–15
								// map to the same operators by subtracting 10 and compare with
								// another variable. For example, op 12 prints " == " followed by
								// that variable's name.
								switch( op < 6 ? op : op - 10 )	{
								case 0:
									out.print( " <  " );
								break;
								case 1:
									out.print( " <= " );
								break;
								case 2:
									out.print( " == " );
								break;
								case 3:
									out.print( " >= " );
								break;
								case 4:
									out.print( " >  " );
								break;
								case 5:
									out.print( " != " );
								break;
								default:
									out.print( " UNK " + op + "  " );
								}
								if( op < 6 )	{
									// For a literal comparison, Var4 is printed in place of Var3
									// when getBS reports it set.
									if( rstr.getBS( "Var4" ) == false )	{
										out.print( rstr.get( "Var3" ) );
									}
									else	{	//	String reference
										out.print( rstr.get( "Var4" ) );
									}
								}
								else	{
									//	Referencing a variable
									int vn = rstr.getI( "Var3" ) - 1;
									out.print( vars[ jar.IntegerVariable( vn ) ].get( "Name" ) );
								}
							}
							else if( var.getI( "Type" ) == 1 )	{
								// String variables: Var2 0 is equality and 1 inequality. Var3 0
								// compares with the text in Var4; otherwise Var3 is printed as a
								// string-variable number.
								if( rstr.getI( "Var2" ) == 0 )	{
									out.print( " == " );
								}
								else if( rstr.getI( "Var2" ) == 1 )	{
									out.print( " != " );
								}
								else	{
									out.print( " UNK Var2 " + rstr.getI( "Var2" ) + "  " );
								}
			
								if( rstr.getI( "Var3" ) == 0 )	{
									out.print( rstr.get( "Var4" ) );
								}
								else	{	//	Reference a string variable
									out.print( "String Variable #" + rstr.get( "Var3" ) );
								}
							}
							else	{
								out.print( "Variable " + rstr.getI( "Var1" ) + ' ' + vars[ rstr.getI( "Var1" ) - 2 ].get( "Name" ) + " of unknown type, " + rstr.getI( "Var2" ) + ", " + rstr.getI( "Var3" ) + ", " + rstr.getS( "Var4" ) );
							}
						}
					break;
	
					default:
						out.print( "Unknown type Restriction " + rstr );
					}

					// The failure message goes on the same line, and the line is ended either way.
					if( rstr.getBS( "FailMessage" ) == true )	{
						out.println( "  or print \"" + rstr.getS( "FailMessage" ) + '"' );
					}
					else	{
						out.println();
					}
				}
			}
		}

		// ShowRoomDesc is 1-based with 0 meaning no room description; the additional message is
		// printed only when non-empty.
		out.print( "On Completion, print \"" + task.get( "CompleteText" ) + '"' );
		out.print( StringResource( ", show ", (bellaDorObject)task.getO( "Res" ) ) );

		if( task.getI( "ShowRoomDesc" ) != 0 )	{
			out.print( ", then show desc of room# " + ( task.getI( "ShowRoomDesc" ) - 1 ) + ", " + RoomName( task.getI( "ShowRoomDesc" ) - 1 ) );
		}

		if( task.getS( "AdditionalMessage" ).length() != 0 )	{
			out.print( ", and then print \"" + task.get( "AdditionalMessage" ) + '"' );
		}

		out.println();

		// Action Type: 0 move object, 1 move character, 2 set object state, 3 set variable, 4
		// change score, 5 run or undo a task, 6 end the game.
		if( task.get( "Actions" ) != null )	{
			out.println( "Should all those pass, then execute the actions:" );
			Object[] o2 = task.getA( "Actions" );	
			for( int i = 0; i < o2.length; i++ )	{
				out.print( "    " );
				bellaDorObject act = (bellaDorObject)o2[ i ];

				int typ = act.getI( "Type" );	//	Type
				switch( typ )	{
				case 0:	//	object location
					int op1 = act.getI( "Var1" );
					int op2 = act.getI( "Var2" );
					int op3 = act.getI( "Var3" );
					out.print( "Move " );

					// Var1: 0 all held objects, 1 all worn objects, 2 the referenced object, n ≥ 3
					// dynamic object n - 3.
					if( op1 == 0 )	{
						out.print( " all held objects " );
					}
					else if( op1 == 1 )	{
						out.print( " all worn objects " );
					}
					else if( op1 == 2 )	{
						out.print( " the ref. object " );
					}
					else if( op1 >= 3 )	{
						out.print( " dynamic object# " + ( op1 - 3 ) + ' ' + ObjectName( jar.DynamicObject( op1 - 3 ) ) + ' ' );
					}

					// Var2 sets the destination. 0 is a room, with Var3 1-based and 0 hidden. 1 is
					// room group Var3 as stored. 2 and 3 use Var3 as a container or supporter
					// position without decrementing. 4–6 are relative to the character in Var3.
					switch( op2 )	{
					case 0:
						if( op3 == 0 )	{
							out.print( "to Hidden" );
						}
						else	{
							out.print( "to " + RoomName( op3 - 1 ) );
						}
					break;
					case 1:
						out.print( "to roomgroup#" + op3 );
					break;
					case 2:
						out.print( "into the " + ObjectName( jar.ContainerObject( op3 ) ) );
					break;
					case 3:
						out.print( "onto the " + ObjectName( jar.SurfaceObject( op3 ) ) );
					break;
					case 4:
					case 5:
					case 6:
						if( op2 == 4 )	{
							out.print( "to the possessions of " );
						}
						else if( op2 == 5 )	{
							out.print( "so it is worn by " );
						}
						else if( op2 == 6 )	{
							out.print( "to the same room as " );
						}
						if( op3 == 0 )	{
							out.print( "the player" );
						}
						else if( op3 == 1 )	{
							out.print( "the ref. char" );
						}
						else	{
							out.print( NPCName( op3 - 2 ) );
						}
					break;
					default:
						out.print( "to unknown condition " + op2 );
					}

				break;

				case 1:	//	character move
					op1 = act.getI( "Var1" );
					op2 = act.getI( "Var2" );
					op3 = act.getI( "Var3" );

					if( op1 == 0 )	{
						out.print( "Move player to " );
					}
					else if( op1 == 1 )	{
						out.print( "Move ref. char to " );
					}
					else if( op1 >= 2 )	{
						out.print( "Move " + NPCName( op1 - 2 ) + " to " );
					}

					switch( op2 )	{
					case 0:
						// Only for the player is Var3 incremented before decoding, so 0 cannot
						// mean hidden. Player Var3 2 prints Room #2, while NPC Var3 2 prints Room
						// #1 and NPC Var3 0 prints Hidden.
						if( op1 == 0 )	{	//	player
							op3++;
						}
						if( op3 == 0 )	{
							out.print( "Hidden" );
						}
						else if( op3 >= 1 )	{
							out.print( "Room #" + ( op3 - 1 ) + ", " + RoomName( op3 - 1 ) );
						}
					break;
					case 1:
						// Var3 indexes roomgroups directly and must be in range, since there is no
						// bounds check.
						out.print( "part of roomgroup# " + op3 + ' ' + roomgroups[ op3 ].get( "Name" ) );
					break;
					case 2:
						out.print( "same room as " );
						if( op3 == 0 )	{
							out.print( "Player" );
						}
						else if( op3 == 1 )	{
							out.print( "Ref. Char" );
						}
						else	{
							out.print( NPCName( op3 - 2 ) );
						}
					break;
					case 3:
						out.print( "to stand on standable object #" + op3 );
					break;
					case 4:
						out.print( "to stand on sitable object #" + op3 );
					break;
					case 5:
						out.print( "to stand on lieable object #" + op3 );
					break;
					default:
						out.print( "Unknown var2 == " + op2 );
					}
				break;

				case 2:	//	object status
					op1 = act.getI( "Var1" );
					op2 = act.getI( "Var2" );

					// Var1 is passed to StatefulObject without decrementing. The state-number
					// decoding below matches the one used for restrictions.
					int sn = jar.StatefulObject( op1 );
					bellaDorObject currObj = objects[ sn ];

					out.print( "set status of statussed object #" + op1 + ", object #" + sn + ", " + ObjectName( sn ) + " to #" + op2 );

					if( currObj.getI( "Openable" ) > 0 )	{
						if( currObj.getI( "Key" ) >= 0 )	{
							if( op2 == 0 )	{
								out.print( " (open)" );
							}
							else if( op2 == 1 )	{
								out.print( " (closed)" );
							}
							else if( op2 == 2 )	{
								out.print( " (locked)" );
							}
							else	{
								out.print( " (its #" + (op2 - 2 ) + ", " + jar.ObjectStateName( currObj, op2 - 2 ) + ')' );
							}
						}
						else	{
							if( op2 == 0 )	{
								out.print( " (open)" );
							}
							else if( op2 == 1 )	{
								out.print( " (closed)" );
							}
							else	{
								out.print( " (its #" + (op2 - 1 ) + ", " + jar.ObjectStateName( currObj, op2 - 1 ) + ')' );
							}
						}
					}
					else	{								
						out.print( " (its #" + (op2 + 1 ) + ", " + jar.ObjectStateName( currObj, op2 + 1 ) + ')' );
					}
				break;

				case 3:	//	variable
					op1 = act.getI( "Var1" );
					op2 = act.getI( "Var2" );
					op3 = act.getI( "Var3" );

					String s4 = act.getS( "Expr" );
					int op5 = act.getI( "Var5" );

					// Var1 indexes vars directly, so it must be in range.
					bellaDorObject var = vars[ op1 ];	

					if( var.getI( "Type" ) == 0 )	{	//		integer
						out.print( "Set var #" + op1 + ", " + var.get( "Name" ) + ' ' );

						// Integer setting: 0 assigns Var3, 1 adds Var3, 2 and 3 assign or add a
						// value ranging from Var3 to Var5, 4 uses the referenced number, 5 uses
						// the expression text.
						switch( op2 )	{
						case 0:
							out.print( "= " + op3 );
						break;
						case 1:
							out.print( "+= " + op3 );
						break;
						case 2:
							out.print( "= (" + op3 + " -- " + op5 + ')' );
						break;
						case 3:
							out.print( "+= (" + op3 + " -- " + op5 + ')' );
						break;
						case 4:
							out.print( "to referenced number" );
						break;
						case 5:
							out.print( "to expression " + s4 );
						break;
						default:
							out.print( "to unknown set " + op2 + ' ' + op3 + ' ' + s4 + ' ' + op5 );
						}
					}
					else if( var.getI( "Type" ) == 1 )	{	//	string ...
						out.print( "Set var #" + op1 + ", " + var.get( "Name" ) + " to " );
						// String setting: 0 assigns the literal Expr text, 1 the referenced text,
						// 2 the value named by Expr.
						switch( op2 )	{
						case 0:
							out.print( "text \"" + s4 + '"' );
						break;
						case 1:
							out.print( "referenced text" );
						break;
						case 2:
							out.print( "value of " + s4 );
						break;
						default:
							out.print( "to unknown set " + op2 + ' ' + op3 + ' ' + s4 + ' ' + op5 );
						}

					}
					else	{
						out.print( "Unknown var type " + var.get( "Type" ) );
						out.print( "Set var #" + op1 + ' ' + vars[ op1 ].get( "Name" ) + ", " + op2 + ", " + op3 + ", " + s4 + ", " + op5 );
					}
				break;

				case 4:	//	change score
					op1 = act.getI( "Var1" );
					out.print( "ChangeScore by " + op1 );
				break;

				case 5:	//	task
					op1 = act.getI( "Var1" );
					op2 = act.getI( "Var2" );
					// Var1 0 runs the task and 1 undoes it. Var2 is passed to TaskName as a
					// 0-based index without adjustment.
					if( op1 == 0 )	{
						out.print( "Execute task " );
					}
					else if( op1 == 1 )	{
						out.print( "Unexecute task " );
					}
					else	{
						out.print( "  Undef v1 == " + op1 + ' ' );
					}
					out.print( "#" + op2 + ", " + TaskName( op2 ) );
				break;

				case 6:	//	end game
					op1 = act.getI( "Var1" );
					op2 = act.getI( "Var2" );
					op3 = act.getI( "Var3" );

					out.print( "End game as " );

					// Var1 0–3 select the ending wording; Var2 and Var3 are printed raw.
					if( op1 == 0 )	{
						out.print( "Win " );
					}
					else if( op1 == 1 )	{
						out.print( "Don't Win " );
					}
					else if( op1 == 2 )	{
						out.print( "Die " );
					}
					else if( op1 == 3 )	{
						out.print( "Die Silently " );
					}

					out.print( ", and v2 == " + op2 + ",  v3 == " + op3 );
				break;

				default:
					out.print( "Unknown type " + typ );
				}
				out.println();
			}
		}

		Object[] revcmds = task.getA( "ReverseCommand" );
		// Reverse commands are listed only when the array exists and has entries.
		if( revcmds != null && revcmds.length > 0 )	{
			out.println( "Reversed by: " );
			for( int i = 0; i < revcmds.length; i++ )	{
				out.println( "R - " + revcmds[ i ] );
			}
		}

		if( task.getB( "Reversible" ) )	{
			out.print( "  Reversible " );
		}

		if( task.getS( "ReverseMessage" ).length() != 0 )	{
			out.print( "  On Reverse, print \"" + task.get( "ReverseMessage" ) + '"' );
		}

		// Ends the line only when something was printed on it, so no empty line appears.
		if( task.getB( "Reversible" ) || task.getS( "ReverseMessage" ).length() != 0 )	{
			out.println();
		}

		if( task.getB( "Repeatable" ) )	{
			out.print( "  Repeatable" );
		}

		if( task.getS( "RepeatText" ).length() != 0 )	{
			out.print( "  On Repeat, print \"" + task.get( "RepeatText" ) + '"' );
		}

		// Same rule as for the reversal line.
		if( task.getB( "Repeatable" ) || task.getS( "RepeatText" ).length() != 0 )	{
			out.println();
		}

		// The restriction combination pattern is printed only when getBS reports it set.
		if( task.getBS( "RestrMask" ) == true )	{
			out.println( "And the Pattern of Ands&Ors == " + task.getS( "RestrMask" ) );
		}
		out.println();
	}

	/**
	 * Ignores s_hash and always prints the formatted form.
	 */
	void printEvent( PrintWriter out, int en )	{
		bellaDorObject event = events[ en ];
		out.print( "\n\nEvent #" + en + ", " + event.get( "Short" ) );

		// StarterType 1 starts at once, 2 after a time between StartTime and EndTime, 3 after the
		// 1-based task in TaskNum. Other values are printed raw.
		int startertype = event.getI( "StarterType" );
		if( startertype == 1 )	{
			out.print( ", starts immediately" );
		}
		else if( startertype == 2 )	{
			out.print( ", starts after (" + event.get( "StartTime" ) + " -- " + event.get( "EndTime" ) + ')' );
		}
		else if( startertype == 3 )	{
			out.print( ", starts after task #" + (event.getI( "TaskNum" ) - 1 ) + " <" + TaskName( event.getI( "TaskNum" ) - 1 ) + "> is complete." );
		}
		else	{
			out.print( "Unknown type starter " + event.getI( "StarterType" ) );
		}

		out.println();
		if( event.getI( "RestartType" ) != 0 )	{
			out.println( "RestartType == " + event.getI( "RestartType" ) );
		}

		// Equal bounds print a fixed length; otherwise a range is printed.
		if( event.getI( "Time1" ) == event.getI( "Time2" ) )	{
			out.println( "  Event lasts " + event.get( "Time1" ) + " turns" );
		}
		else	{
			out.println( "  Event lasts (" + event.get( "Time1" ) + " -- " + event.get( "Time2" ) + ')' );
		}

		if( event.getBS( "StartText" ) == true )	{
			out.println( "  On start, print \"" + event.get( "StartText" ) + '"' );
		}

		if( event.getBS( "LookText" ) == true )	{
			out.println( "  On look, print \"" + event.get( "LookText" ) + '"' );
		}

		if( event.getBS( "PrefText1" ) == true )	{
			out.println( "  " + event.get( "PrefTime1" ) + " turns before finish, print \"" + event.get( "PrefText1" ) );
		}
		if( event.getBS( "PrefText2" ) == true )	{
			out.println( "  " + event.get( "PrefTime2" ) + " turns before finish, print \"" + event.get( "PrefText2" ) );
		}

		if( event.getBS( "FinishText" ) == true )	{
			out.println( "  On finish, print \"" + event.get( "FinishText" ) + '"' );
		}

		out.print( "  Event text is shown in: " );

		// Same Where encoding as printTask, with the Rooms flags used directly as 0-based room
		// numbers.
		bellaDorObject w = (bellaDorObject)event.get( "Where" );
		if( w.getI( "Type" ) == 3 )	{
			out.print( "ALL rooms" );
		}
		else if( w.getI( "Type" ) != 0 )	{
			boolean[] rooms = (boolean[])w.get( "Rooms" );
			for( int i = 0; i < rooms.length; i++ )	{
				if( rooms[ i ] )	{
					out.print( RoomName( i ) + ", " );
				}
			}
		}
		else	{
			out.print( "NO rooms" );
		}
		out.println();

		// PauseTask 0 means no pause condition, 1 any task, and n ≥ 2 task n - 2, so 5 names task
		// #3. ResumeTask below uses the same code.
		int pt = event.getI( "PauseTask" );
		if( pt == 1 )	{
			out.println( "  Can be paused any task is " + Complete( event.getB( "PauserCompleted" ) ) );
		}
		else if( pt > 1 )	{
			out.println( "  Can be paused if task #" + ( pt - 2 ) + ", " + TaskName( pt - 2 ) + " is " + Complete( event.getB( "PauserCompleted" ) ) );
		}

		pt = event.getI( "ResumeTask" );
		if( pt == 1 )	{
			out.println( "  Can be resumed if any task is " + Complete( event.getB( "ResumerCompleted" ) ) );
		}
		else if( pt > 1 )	{
			out.println( "  Can be resumed if task #" + ( pt - 2 ) + ", " + TaskName( pt - 2 ) + " is " + Complete( event.getB( "ResumerCompleted" ) ) );
		}

		// Obj1 is 1-based. Obj1Dest 0 is hidden, 1 held by the player, 2 the player's room, and n
		// ≥ 3 room n - 3, so 5 names rooms[2]. Obj2 and Obj3 below use the same code.
		if( event.getI( "Obj1" ) != 0 )	{
			out.print( "  On start, move Object #" + ( event.getI( "Obj1" ) - 1 ) + ", " + ObjectName( event.getI( "Obj1" ) - 1 ) + " to " );
			if( event.getI( "Obj1Dest" ) == 0 )	{
				out.println( "Hidden" );
			}
			else if( event.getI( "Obj1Dest" ) == 1 )	{
				out.println( "Held by player" );
			}
			else if( event.getI( "Obj1Dest" ) == 2 )	{
				out.println( "Same room as player" );
			}
			else	{
				out.println( RoomName( event.getI( "Obj1Dest" ) - 3 ) );
			}
		}

		if( event.getI( "Obj2" ) != 0 )	{
			out.print( "  On end, move " + ObjectName( event.getI( "Obj2" ) - 1 ) + " to " );
			if( event.getI( "Obj2Dest" ) == 0 )	{
				out.println( "Hidden" );
			}
			else if( event.getI( "Obj2Dest" ) == 1 )	{
				out.println( "Held by player" );
			}
			else if( event.getI( "Obj2Dest" ) == 2 )	{
				out.println( "Same room as player" );
			}
			else	{
				out.println( RoomName( event.getI( "Obj2Dest" ) - 3 ) );
			}
		}

		if( event.getI( "Obj3" ) != 0 )	{
			out.print( "  On end, move " + ObjectName( event.getI( "Obj3" ) - 1 ) + " to " );
			if( event.getI( "Obj3Dest" ) == 0 )	{
				out.println( "Hidden" );
			}
			else if( event.getI( "Obj3Dest" ) == 1 )	{
				out.println( "Held by player" );
			}
			else if( event.getI( "Obj3Dest" ) == 2 )	{
				out.println( "Same room as player" );
			}
			else	{
				out.println( RoomName( event.getI( "Obj3Dest" ) - 3 ) );
			}
		}

		// TaskAffected is 1-based. TaskFinished false runs the task and true reverses it.
		if( event.getI( "TaskAffected" ) != 0 )	{
			if( event.getB( "TaskFinished" ) == false )	{
				out.println( "  And execute task " + TaskName( event.getI( "TaskAffected" ) - 1 ) );
			}
			else	{
				out.println( "  And reverse task " + TaskName( event.getI( "TaskAffected" ) - 1 ) );
			}
		}

		// The Res array must be present here, because its length is read without a null check.
		for( int i = 0; i < event.getA( "Res" ).length; i++ )	{
			out.print( StringResource( "\n  RSC#" + i + " == ", (bellaDorObject)(event.getA( "Res" )[ i ]) ) );
		}

		out.println( "\n\n" );
	}

	/**
	 * Prints the NPC's names, gender, description, start room, each walk, entry/exit texts,
	 * resources and conversation topics.
	 */
	void printNPC( PrintWriter out, int num )	{
		bellaDorObject npc = npcs[ num ];
		if( s_hash )	{
			out.println( npc );
			out.println();
			return;
		}

		out.print( "NPC#" + num + ": " + npc.get( "Name" ) + "    " + npc.get( "Prefix" ) );

		// getBA guards the alias listing.
		if( npc.getBA( "Alias" ) == true )	{
			Object[] alias = npc.getA( "Alias" );
			for( int j = 0; j < alias.length; j++ )	{
				out.print( ", aka " + alias[ j ] );
			}
		}

		// Gender 0 male, 1 female, 2 unknown; other values are printed raw.
		if( npc.getI( "Gender" ) == 0 )	{
			out.print( "(male)" );
		}
		else if( npc.getI( "Gender" ) == 1 )	{
			out.print( "(female)" );
		}
		else if( npc.getI( "Gender" ) == 2 )	{
			out.print( "(unknown)" );
		}
		else	{
			out.print( " - UNKNOWN GENDER " + npc.get( "Gender" ) + " - " );
		}
		out.println();

		out.println( "  described as \"" + npc.get( "Descr" ) + '"' );
		if( npc.getI( "Task" ) != 0 )	{
			out.println( "  but if task #" + ( npc.getI( "Task" ) - 1 ) + ", <" + TaskName( npc.getI( "Task" ) - 1 ) + "> is completed, then show \"" + npc.get( "AltText" ) + '"' );
		}

		// StartRoom is 1-based, with 0 meaning the NPC starts hidden.
		if( npc.getI( "StartRoom" ) == 0 )	{
			out.println( "  Starts Hidden" );
		}
		else	{
			out.println( "  Starts in room " + RoomName( npc.getI( "StartRoom" ) - 1 ) );
		}

		Object[] walks = npc.getA( "Walks" );
		for( int i = 0; i < walks.length; i++ )	{
			bellaDorObject walk = (bellaDorObject)walks[ i ];
			// Rooms and Times are parallel arrays; only the first NumStops entries are read.
			int[] rooms = (int[])walk.get( "Rooms" );
			int[] times = (int[])walk.get( "Times" );

			out.print( "  Walk #" + i + ":  " );

			for( int j = 0; j < walk.getI( "NumStops" ); j++ )	{
				// Stop code: 0 hidden, 1 follows the player, then one value per room (r - 2), then
				// one per room group, and larger values print with their excess. With 10 rooms and
				// 3 groups, r 5 is rooms[3], r 13 is roomgroups[1] and r 15 prints "High value
				// 15/3".
				int r = rooms[ j ];
				if( r == 0 )	{
					out.print( "(Hidden" );
				}
				else if( r == 1 )	{
					out.print( "(Follows Player" );
				}
				else if( r < 2 + this.rooms.length )	{
					out.print( '(' + RoomName( r - 2 ) );
				}
				else if( r < 2 + this.rooms.length + roomgroups .length )	{
					out.print( "(Room from roomgroup " + roomgroups[ r - 2 - this.rooms.length ].get( "Name" ) );
				}
				else	{
					out.print( "(High value " + r + '/' + ( r - 2 - this.rooms.length - roomgroups.length ) );
				}
				out.print( "@" + times[ j ] + ") " );
			}
			if( walk.getB( "Loop" ) )	{
				out.print( ", looping at the end." );
			}
			out.println();

			out.print( "Moves at times: " );
			int[] absReal = (int[])walk.get( "MoveTimes" );
			for( int j = 0; j < absReal.length; j++ )	{
				out.print( absReal[ j ] + ", " );
			}
			out.println();

			// StartTask is 1-based, with 0 meaning the walk starts immediately.
			if( walk.getI( "StartTask" ) == 0 )	{
				out.println( "    Starts immediately" );
			}
			else	{
				out.println( "    Starts after completion of task " + TaskName( walk.getI( "StartTask" ) - 1 ) );
			}

			if( walk.getBS( "ChangedDesc" ) )	{
				out.println( "    During walk, description changes to \"" + walk.get( "ChangedDesc" ) + '"' );
			}
			// CharTask is 1-based. MeetChar 0 is the player and n is NPC n - 1.
			if( walk.getI( "CharTask" ) != 0 )	{
				if( walk.getI( "MeetChar" ) == 0 )	{
					out.print( "    If the character meets the player" );
				}
				else	{
					out.print( "    If the character meets " + NPCName( walk.getI( "MeetChar" ) - 1 ) );
				}

				out.println( ", then run task " + TaskName( walk.getI( "CharTask" ) - 1 ) );
			}

			if( walk.getI( "ObjectTask" ) != 0 )	{
				// MeetObject is passed to ObjectName without decrementing.
				out.println( "    If the character meets object " + ObjectName( walk.getI( "MeetObject" ) ) + ", then run task " + TaskName( walk.getI( "ObjectTask" ) - 1 ) );
			}

			if( walk.getI( "StoppingTask" ) != 0 )	{
				out.println( "    Stop if task #" + (walk.getI( "StoppingTask" ) - 1 ) + ", <" + TaskName( walk.getI( "StoppingTask" ) - 1 ) + "> is completed." );
			}
		}


		if( npc.getB( "ShowEnterExit" ) )	{
			out.println( "  On char's enterance, print \"" + npc.get( "EnterText" ) + "\", and on exit, print \"" + npc.get( "ExitText" ) + '"' );
		}

		if( npc.getBS( "InRoomText" ) )	{
			out.println( "  InRoomText == " + npc.get( "InRoomText" ) );
		}

		// Unlike printEvent, a missing Res array is tolerated here.
		if( npc.getA( "Res" ) != null )	{
			for( int i = 0; i < npc.getA( "Res" ).length; i++ )	{
				out.print( StringResource( "\n  RSC#" + i + " == ", (bellaDorObject)(npc.getA( "Res" )[ i ]) ) );
			}
		}

		// Each topic's Task is 1-based; when nonzero the alternate reply is also printed.
		if( npc.getBA( "Topics" ) )	{
			Object[] topics = npc.getA( "Topics" );
			for( int i = 0; i < topics.length; i++ )	{
				bellaDorObject topic = (bellaDorObject)topics[ i ];
				out.print( "    When asked about \"" + topic.get( "Subject" ) + "\", says \"" + topic.get( "Reply" ) );
				if( topic.getI( "Task" ) != 0 )	{
					out.print( "\", unless task " + TaskName( topic.getI( "Task" ) - 1 ) + " is completed, in which case, says \"" + topic.get( "AltReply" ) );
				}
				out.println( "\"" );
			}
		}

		
		out.println( "\n\n" );
	}

	/**
	 * Synonyms and ALRs share the same one-line "Original --> Replacement" format.
	 */
	void printSynonym( PrintWriter out, int nn )	{
		bellaDorObject syn = synonyms[ nn ];
		out.println( "  " + syn.get( "Original" ) + " --> " + syn.get( "Replacement" ) );		
	}

	void printALR( PrintWriter out, int nn )	{
		bellaDorObject alr = alrs[ nn ];
		out.println( "  " + alr.get( "Original" ) + " --> " + alr.get( "Replacement" ) );
	}

	void printRoomGroup( PrintWriter out, int nn )	{
		bellaDorObject roomgrp = roomgroups[ nn ];
		out.print( "RoomGroup #" + nn + ", " + roomgrp.get( "Name" ) + ":  " );

		// The List flags are indexed directly as 0-based room numbers.
		boolean[] l = (boolean[])roomgrp.get( "List" );
		for( int i = 0; i < l.length; i++ )	{
			if( l[ i ] == true )	{
				out.print( RoomName( i ) + ", " );
			}
		}
		out.println();
		out.println();
	}

	void printVariable( PrintWriter out, int nn )	{
		bellaDorObject var = vars[ nn ];
		out.print( "Var #" + nn + "   " + var.get( "Name" ) );

		// Type 0 is integer and 1 is string; other types print their number with the value.
		if( var.getI( "Type" ) == 0 )	{
			out.println( "  is integer w/ value " + var.get( "Value" ) );
		}
		else if( var.getI( "Type" ) == 1 )	{
			out.println( "  is String w/ value " + var.get( "Value" ) );
		}
		else	{
			out.println( "  is type " + var.getI( "Type" ) + " w/value " + var.get( "Value" ) );
		}
	}	

	//	Construct the dump routine based on bellaDorRun
	bellaDorDump( bellaDorRun in ) {
		// The section flags keep their default false here, so go() prints nothing unless the
		// caller sets some flags first.
		init( in );
	}

	//	Construct the dump routine based on a filename
	bellaDorDump( PrintWriter out, String filename ) throws IOException {
		// Progress messages go to the given writer before and after the file is loaded.
		out.println( "Reading file..." );
		init( new bellaDorRun( filename ) );
		out.println( "Read!" );
	}

	//	Use the rest of the command line parms, as arguments
	bellaDorDump( String[] args ) throws IOException	{
		//	initialize everything, then read the parms,
		//	then construct the jar, from the supplied information
		s_game = s_rooms = s_objects = s_events = s_tasks = s_npcs = s_roomgroups = s_vars = s_alrs = s_synonyms = false;
		// Arguments are processed left to right, so later switches override earlier ones: "+all
		// -rooms" selects every section except rooms. s_hash is not reset here and starts false.
		String filename = null;	//		No filename yet

		for( int i = 0; i < args.length; i++ )	{
			// An empty argument throws at charAt(0).
			char arg1char = args[ i ].charAt( 0 );
			if( arg1char == '+' || arg1char == '-' )	{	//	A dump verb
				boolean val = false;	//	Default w/ no plus
				if( arg1char == '+' )	{
					val = true;	//	plus means TAKE Value
				}

				//	Dump the [ + | - ] and compare the rest
				String action = args[ i ].substring( 1, args[ i ].length() );	
				// A switch's name is everything after its first character; an unknown name ends
				// the program through error().
				if( action.equals( "game" ) )	{
					s_game = val;
				}
				else if( action.equals( "rooms" ) )	{
					s_rooms = val;
				}
				else if( action.equals( "objects" ) )	{
					s_objects = val;
				}
				else if( action.equals( "events" ) )	{
					s_events = val;
				}
				else if( action.equals( "tasks" ) )	{
					s_tasks = val;
				}
				else if( action.equals( "npcs" ) )	{
					s_npcs = val;
				}
				else if( action.equals( "roomgroups" ) )	{
					s_roomgroups = val;
				}
				else if( action.equals( "vars" ) )	{
					s_vars = val;
				}
				else if( action.equals( "alrs" ) )	{
					s_alrs = val;
				}
				else if( action.equals( "synonyms" ) )	{
					s_synonyms = val;
				}
				else if( action.equals( "hash" ) )	{
					// "hash" and "ht" set the same flag.
					s_hash = val;
				}
				else if( action.equals( "ht" ) )	{
					s_hash = val;
				}
				else if( action.equals( "all" ) )	{
					// "all" covers every section but leaves s_hash unchanged.
					s_synonyms = s_alrs = s_vars = s_roomgroups = s_npcs = s_tasks = s_events = s_objects = 
						s_rooms = s_game = val;
				}
				else	{
					error( "Unknown value \"" + action + "\", accepted values are game,rooms,objects,events,tasks,npcs,roomgroups,vars,alrs,synonyms,all,hash" );
				}
			}
			else	{	//	not a dump verb - means a filename key
				if( filename != null )	{
					error( "More than one filename on command line." );
				}
				filename = args[ i ]; //	the filename
			}
		}

		// s_hash is not part of this check, so "+hash" alone still fails.
		if( s_game == false && // 	Nothing selected to dump
			s_rooms == false &&
			s_objects == false &&
			s_events == false &&
			s_tasks == false &&
			s_npcs == false &&
			s_roomgroups == false &&
			s_vars == false &&
			s_alrs == false &&
			s_synonyms == false
			)
		{
			error( "You must select at least one thing to dump" );
		}

		// The file is loaded only after every argument check has passed.
		if( filename == null )	error( "No filename present" );

		//	Create a new bellaDorRun, based on the filename
		init( new bellaDorRun( filename ) );
	}		
}
