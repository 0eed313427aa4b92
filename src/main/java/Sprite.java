/*
 * Screen elements of several kinds (image, progress bar, text block, rolling number, language
 * selector, inactive box), where the type field picks both the behaviour in tick and the drawing
 * branch in paintClipped. Static and instance factory methods build each kind with bounds and
 * kind-specific fields. Any change of position or content calls requestRepaint, which marks the
 * sprite and pushes the affected rectangle into the dirty lists of overlapping sprites in
 * Engine.layers and Engine.overlays, then sets Engine.repaintPending. paint then redraws the whole
 * sprite or replays each queued rectangle as a clip through paintClipped, and empties the list.
 * Text is laid out by layoutText, which sizes the box and calls wrapText to split the text into
 * char lines that scrolling and painting read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{ 
  /**
   * Each sprite holds its own copy of the rectangle, because the constructor copies the one passed
   * in; paint, hit tests in requestRepaint and every draw branch read it.
   */
  public Rect bounds;	    //Dreptunghiul sprite-ului
  
  public byte type;       //Tipul sprite-ului
	
  public boolean visible; //True - sprite-ul este vizibil / False - sprite-ul este invizibil
  public boolean selected;//Daca sprite-ul este selectat sau nu
  public boolean enabled; //Daca sprite-ul este activ sau nu
  public boolean needsRedraw; //Daca sprite-ul trebuie repictat
  
  public byte zOrder;     //Nivelul de desenare al sprite-ului
  /**
   * requestRepaint compares this value, so above 1000 every overlapping sprite gets the dirty
   * rectangle whatever its layer or zOrder.
   */
  public int drawCount;	  //Peste 1000 forteaza repictarea sprite-urilor suprapuse
  /**
   * Compared against the layer index in Engine.layers, not against the other sprite's zOrder.
   */
  public byte minZ;       //Straturile de deasupra acestuia sunt repictate mereu
  
  /**
   * Shared by all sprites, but only those with clipped set are limited to it; null means no extra
   * limit.
   */
  public static Rect clipArea=null;   //Cat sa fie desenata pe ecran zona 
  public boolean clipped=false;
  
  public boolean focused=false;       //Daca sprite-ul este focusat
  public boolean showArrows=true;     //Daca sprite-ul are sageti 
  public boolean overflowing=false;   //Daca textul nu are vizibil totalmente
  
  /**
   * 120 shorts hold left, top, right, bottom groups; addDirtyRect keeps at most 29 of them.
   */
  public short[] dirtyRects;  //Dreptunghiurile cu pixeli 'murdari'
  public short dirtyCount;    //Cate valori din dirtyRects sunt folosite (4 per dreptunghi)
  
  public short imageIndex=-1; //Imaginea asociata sprite-ului
  public byte imageMode;	    //Cum trebuie desenata imaginea
  
  /**
   * setProgress keeps this between 0 and 100; the bar styles scale their fill by progress/100.
   */
  public short progress;	    //Progresul, intre 0 si 100
  public byte barStyle;	      //Stilul bara de progress
  
  public int textId;          //Textul asociat sprite-ului
  public byte align;          //Cum sunt aliniate liniile de text
  public int fontId;          //Fontul liniilor de text
  public char[][] lines=null;          //Liniile de text
  public int lineHeight;      //Inaltimea fiecarei linii de text
  public int scrollOffset=0;  //Offset-ul de scroll
  /**
   * Derived in tick from scrollOffset over the hidden text height; 0 whenever the text sits at the
   * top.
   */
  public byte scrollPercent=0;//Procentul de scroll
  public String replacement=null;// Textul ce se foloseste ca inlocuitor
  public String searchText=null; //Textul ce cauta de inlocuit
  public String text=null;       //Textul sprite-ului
  public boolean hasOverflow;    //Daca are overflow textul
  
  public StringBuffer displayText;//Textul afisat
  public StringBuffer pendingText;//Textul afisat dupa animatie
  /**
   * 0 means no roll is running; showNumber sets 1 and tick counts to 8, where the roll ends and
   * resets to 0.
   */
  public int animFrame;	          //Frame-ul animatiei
  /**
   * -1 means no timer; otherwise the id from GameScreen.startTimer that tick stops when the roll
   * ends.
   */
  public int animTaskId=-1;       //Task id-ul animatiei
  
  public boolean optionsOpen=false;//Daca meniul de optiuni este deschis
  public int padding=3;           //Latimea suplimentara adaugata textului

  /**
   * A null rect leaves bounds null; needsRedraw starts true so the first paint draws the whole
   * sprite rather than dirty pieces.
   */
  public Sprite( Rect rect )
  { bounds = rect!=null?(new Rect(rect)):null; 
    visible = false; 
    selected = false; 
    enabled = true;
    needsRedraw = true; 
    dirtyRects = new short[ 120 ];
    dirtyCount = 0;
  }

  /**
   * Does nothing while visible is false; only text blocks and rolling numbers react, each to
   * GameScreen flags.
   */
  public void tick()
  { if(!visible)
    { return;
    }
    switch( type )
    { case TEXT_BLOCK: 
      { if(GameScreen.isFlagSet(12))
        { scrollOffset+=lineHeight;
          if( scrollOffset > 0 )
          { scrollOffset = 0; 
          }
          // MAX_Z passes the zOrder test of requestRepaint for every sprite below 56, so all
          // overlapping sprites redraw the area.
          requestRepaint( MAX_Z );
          // Example: 10 lines of 12 px give 120 px of text in a 60 px box; at scrollOffset -30 the
          // value is 30*100/60 = 50.
          scrollPercent=(byte)(scrollOffset==0?0:(-scrollOffset*100/(lines.length*(GameScreen.getLineHeight(fontId)+GameScreen.lineSpacing[fontId])-bounds.height())));
        }
      	// Scrolls down by one line step. Example: 120 px of text, 60 px box, offset -60 moving to
      	// -72 leaves 48 px below the top, under 60, so it is reset to min(0, 60-120) = -60.
      	if(GameScreen.isFlagSet(13))
        { scrollOffset-=lineHeight;
          // Clamp so the bottom of the last line does not rise above the bottom of the box, and
          // text shorter than the box stays at the top.
          if(lines.length*(GameScreen.getLineHeight(fontId)+GameScreen.lineSpacing[fontId])+scrollOffset<bounds.height())
          { scrollOffset=Math.min(0,bounds.height()-lines.length*(GameScreen.getLineHeight(fontId)+GameScreen.lineSpacing[fontId]));
          }
          requestRepaint( MAX_Z );	
          scrollPercent=(byte)(scrollOffset==0?0:(-scrollOffset*100/(lines.length*(GameScreen.getLineHeight(fontId)+GameScreen.lineSpacing[fontId])-bounds.height())));	
        }
      } break;
      // Each time flag 68 is set the digits slide one eighth of a line further.
      case ANIMATED_TEXT: 
      { if(GameScreen.isFlagSet(68))
        { requestRepaint( MAX_Z );
          animFrame++;
          // After eight steps the new number replaces the shown one; both fields then point to the
          // same StringBuffer.
          if(animFrame==8)
          { animFrame=0;
            displayText=pendingText;
            needsRedraw=true;
            // The timer is stopped only once, and the method returns right after clearing the id.
            if(animTaskId!=-1)
            { GameScreen.stopTimer(animTaskId);
              animTaskId=-1;
              return;
            }
          }
        }
      } break;
    }
  }

  /**
   * The old area is queued with MAX_Z before the move so whatever was under the sprite is redrawn;
   * the new area is queued with the sprite's own zOrder afterwards.
   */
  public final void moveBy( int dx, int dy )  //Muta sprite-ul cu (dx,dy) pixeli
  { requestRepaint( MAX_Z );
    bounds.translate(dx, dy);
    needsRedraw = true;
    requestRepaint( zOrder );
  }

  /**
   * Same order as moveBy: old area first with MAX_Z, then the new place with the sprite's zOrder.
   */
  public final void moveTo( int x, int y ) //Muta sprite-ul pe pozitia (x,y)
  { requestRepaint( MAX_Z );
    bounds.moveTo(x, y);
    needsRedraw = true;
    requestRepaint( zOrder );
  }

  /**
   * Only the vacated area is queued; the new place is covered by needsRedraw on this sprite alone,
   * so sprites overlapping the new place are not told.
   */
  public final void shiftBy( int dx, int dy ) //Muta sprite_ul cu (dx,dy) pixeli
  { requestRepaint( MAX_Z );
    bounds.translate(dx, dy);
    needsRedraw = true;
  }

  /**
   * Sets the flag only; no area is queued, and paint itself checks enabled, not visible.
   */
  public void setVisible( boolean v )  //Vizibilitatea sprite-ului
  { visible = v;
  }

  /**
   * Returns early when the state is unchanged. Enabling sets needsRedraw so the next paint draws
   * it whole; disabling queues the area before the flag drops, because paint skips disabled
   * sprites and the space must be redrawn by the others.
   */
  public final void setActive( boolean active )  //Activitatea sprite-ului
  { if( active )
    { if (enabled)
      { return;
      }
      needsRedraw = true;
      enabled = true;
    }
    else
    { if( !enabled )
      { return;
      }
      requestRepaint( MAX_Z );
      enabled = false;
    }
  }

  /**
   * Queues the whole area since the visible part changes when clipArea starts or stops applying.
   */
  public final void setClipped( boolean clipped ) //Seteaza clip-ul sprite-ului
  { this.clipped = clipped; 
    requestRepaint( MAX_Z ); 
  }

  public static Sprite createImageItem( short x, short y, short index, byte zOrder)
  { // An image that is not loaded is loaded first, as ResourceLoader.buildSprite does.
    if(ResourceLoader.images[index]==null)
    { ResourceLoader.loadImage(index, 0);
    }
    // Bounds take the image size; a 20 by 10 image at (5,5) gives left 5, top 5, right 25, bottom
    // 15.
    Sprite sprite_imageitem = new Sprite( new Rect( x, y, x + ResourceLoader.images[index].getWidth(), y + ResourceLoader.images[index].getHeight() ));
    sprite_imageitem.type = IMAGE;
    sprite_imageitem.zOrder = zOrder;
    sprite_imageitem.imageIndex = index;
    return sprite_imageitem;
  }

  /**
   * A non-zero mode makes paintClipped draw the image through drawTransformed with
   * getTransform(mode) instead of plainly.
   */
  public final Sprite createImageItemWithMode(short x, short y, short index, byte zOrder, byte mode)
  { Sprite sprite = createImageItem( x, y, index, zOrder );
    sprite.imageMode = mode;
    return sprite;
  }

  /**
   * Rect takes right and bottom edges, so w and h are added to x and y; progress starts at 0,
   * which the signal style draws as its off text.
   */
  public static Sprite createProgressBar( int x, int y, int w, int h, byte zOrder, byte styleType ) 
  { Sprite sprite_progressbar = new Sprite( new Rect( x, y, x + w, y + h ));
   
    sprite_progressbar.type = PROGRESS_BAR;
    sprite_progressbar.zOrder = zOrder;
    sprite_progressbar.progress = 0;
    sprite_progressbar.barStyle = styleType;
    return sprite_progressbar;
  }

  /**
   * layoutText may replace the bounds just set, either with ResourceLoader.pendingArea or with a
   * one-line box; an id of -1 gives no lines.
   */
  public final Sprite createTextBlock( int x, int y, int w, int h, byte zOrder, int textId, int fontId )
  { Sprite sprite = new Sprite( new Rect( x, y, x + w, y + h ) );
    sprite.type = TEXT_BLOCK;
    sprite.zOrder = zOrder;
    sprite.textId = textId;
    sprite.align = 0;
    sprite.fontId = fontId;
    if(textId!=-1)
    { sprite.layoutText(textId);
    }
    else
    { sprite.lines=new char[0][];
    }
    // Compares full text height plus this sprite's scrollOffset with the requested height h, not
    // with the laid-out bounds.
    sprite.overflowing = (sprite.lines.length*(GameScreen.getLineHeight(fontId)+GameScreen.lineSpacing[fontId])+scrollOffset>h);
    if( sprite.overflowing )
    { if( textId == 24 || textId == 23 )
      { sprite.hasOverflow =true;
      }
    }    
    return sprite;
  }

  /**
   * The box is exactly one line of the text, placed by alignLeft against the parent's bounds;
   * textId -1 makes layoutText read the text field.
   */
  public static Sprite createLabel(Sprite parent, byte zOrder, String text, int fontId)
  { Rect bounds = new Rect(0, 0, GameScreen.measureString(text, fontId), GameScreen.getLineHeight(fontId));
    bounds.alignLeft(parent.bounds, false);
    Sprite sprite = new Sprite(bounds);
    sprite.type = Sprite.TEXT_BLOCK;
    sprite.zOrder = zOrder;
    sprite.textId = -1;
    sprite.text = new String(text);
    sprite.align = LEFT;
    sprite.fontId = fontId;
    sprite.layoutText(sprite.textId);
    return sprite;
  }
  
  /**
   * A strip 128 px wide starting at x 0, one font-0 line plus 6 px tall; paintClipped centres its
   * contents on that width.
   */
  public static Sprite createSelector(int y) //Creeaza un indicatoiu a meniului
  { Sprite selector=new Sprite(new Rect(0, y, 128, y+GameScreen.getLineHeight(0)+6));
    selector.type=SELECTOR;
    return selector;
  }
  
  /**
   * The box is one line of the text, centred in the given bounds; both buffers start equal and
   * animFrame is 0, so paint shows the text still.
   */
  public static Sprite createTextField(Rect bounds, String text, int fontId)
  { Rect r=new Rect(0,0,GameScreen.measureString(text,fontId),GameScreen.getLineHeight(fontId));
    r.centerIn(bounds);
    Sprite textField=new Sprite(r);
    textField.type=ANIMATED_TEXT;
    textField.pendingText=new StringBuffer(text);
    textField.displayText=new StringBuffer(text);
    textField.animFrame=0;
    textField.fontId=fontId;
    return textField;
  }
  
  public final void showNumber(int a)
  { //Animatia porneste doar daca nu ruleaza deja una
    if(animFrame==0)
    { pendingText=new StringBuffer("");
      pendingText.append(a);
      // Width is the measured text plus one pixel per char plus padding; "42" measuring 10 px
      // gives 10 + 2 + 3 = 15.
      Rect newBounds=new Rect(0,0,GameScreen.measureString(pendingText.toString(), fontId)+pendingText.toString().length()+padding, GameScreen.getLineHeight(fontId));
      newBounds.alignTo(bounds);
      newBounds.alignRight(bounds, false);
      // The old area is queued before bounds are replaced so the wider or narrower old number is
      // cleared.
      requestRepaint( MAX_Z );
      bounds=newBounds;
      // Starting at frame 1 marks the roll as running; the timer is started with 68, the same
      // number tick tests with isFlagSet.
      animFrame=1;
      animTaskId=GameScreen.startTimer( 1, 68, true );
      GameScreen.resumeTimer(animTaskId);
      visible=true;
    }
    else
    { pendingText=new StringBuffer("");
      pendingText.append(a);
      Rect newBounds=new Rect(0,0,GameScreen.measureString(pendingText.toString(), fontId)+pendingText.toString().length()+padding, GameScreen.getLineHeight(fontId));
      newBounds.alignTo(bounds);
      newBounds.alignRight(bounds, false);
      requestRepaint( MAX_Z );
      bounds=newBounds;
    }
    requestRepaint( MAX_Z );
  }
  
  public final void layoutText(int textId)
  { if( ResourceLoader.pendingFontId != -1 )
    { fontId = ResourceLoader.pendingFontId;
    }
    // Text of several words takes ResourceLoader.pendingArea if set; a single word, or one whose
    // only space is at the end, gets a one-line box exactly as wide as the text.
    if( textId != -1 ? !ResourceLoader.isSingleWord( textId ) :
    	(text.indexOf(" ")!=-1&&text.indexOf(" ")!=(text.length()-1)))
    { if( ResourceLoader.pendingArea != null )
      { bounds = new Rect( ResourceLoader.pendingArea );
      }
    }
    else
    { bounds = new Rect( bounds.left, bounds.top, bounds.left + GameScreen.measureString( textId != -1 ? new String( ResourceLoader.texts[ textId ] ) : 
                                                                                text, fontId ), bounds.top + (GameScreen.getLineHeight(fontId)+GameScreen.lineSpacing[fontId]));
    }
    // Text id 73 alone is moved 10 px right after the box is chosen.
    if(textId==73)
    { System.out.println( "here" );
      bounds.translate(10,0);
    }
    // Replaces the first occurrence of searchText; for example "Score X" with search "X" and
    // replacement "5" becomes "Score 5". textId then turns -1 so wrapping reads the edited text.
    if(this.searchText!=null&&this.replacement!=null)
    { if(textId!=-1)
      { text=ResourceLoader.getText(textId);
      }
      text=text.substring(0,text.indexOf(searchText))+this.replacement+text.substring(text.indexOf(searchText)+searchText.length());
      textId=-1;
    } 
    try 
    { lines = new char[wrapText(textId)][]; 
      wrapText(textId);
    }
    catch (Exception e)
    { e.printStackTrace();
    }
    // With two or more lines that need less than the box height, the box shrinks to the text and
    // is centred in the old one; 3 lines of 12 px in a 60 px box give a 36 px box.
    if( lines.length >= 2 )
    { Rect old = new Rect( bounds );
      if( lines.length * (GameScreen.getLineHeight(fontId)+GameScreen.lineSpacing[fontId]) < bounds.height() )
      { bounds.setSize( bounds.width(), lines.length * (GameScreen.getLineHeight(fontId)+GameScreen.lineSpacing[fontId]) );
        bounds.centerIn( old );
      }
    }
    // One line step, used by tick for each scroll move.
    lineHeight = GameScreen.getLineHeight(fontId)+GameScreen.lineSpacing[fontId];
  }

  /**
   * Clamps after storing, so 130 becomes 100 and -5 becomes 0.
   */
  public final void setProgress(int newProgress)
  { progress=(short)newProgress;
    if( progress > 100 )
    { progress = 100;
    }
    if( progress < 0 )
    { progress = 0; 
    }
    requestRepaint( MAX_Z );
  }

  // Imparte textul in linii; cu lines==null doar numara liniile
  private int wrapText( int textId )
  { int length, lineCount = 0, j = 0, k = -1, l = -1;
    int width = 0;
    String content;
    if(textId != -1)
    { length = ResourceLoader.texts[ textId ].length;
      content = new String( ResourceLoader.texts[ textId ] );
    }
    else
    { length = text.length();
      content = text;
    }
    // The line limit is the box width in pixels; the buffer has one char per pixel of that width.
    int maxLineWidth = bounds.width();
    char[] chars = new char[ maxLineWidth ];
    // Example with a 10 px box, 4 px chars and 1 px spacing: "ab" reaches width 10, the space then
    // equals the limit and emits "ab ", and "cd" stays as the last line, 2 lines in all.
    for( int idx = 0; idx < length; idx++ )
    { char ch = content.charAt( idx );
      chars[ j++ ] = ch;
      // A newline ends the line; if the buffered text was already too wide it is split at its last
      // space into two lines.
      if( ch == '\n' )
      { if( lines != null )
        { if( width>maxLineWidth)
          { int pos; 
            for( pos = j - 1 ; pos > 0 && chars[ pos ] != ' '; pos-- );
            lines[ lineCount ] = new char[ pos ];
            for( int n = 0; n < pos; n++ )
            { lines[ lineCount ][ n ] = chars[ n ];
            }
            lineCount++;
            // The second part leaves out both the space and the newline, hence j-pos-2 chars.
            lines[lineCount] = new char[j-pos-2];
            for(int n = pos+1;n<j-1;n++)
            { lines[lineCount][n-pos-1]=chars[n];
            }
          }
          else
          { lines[ lineCount ] = new char[ j - 1 ];
            for( int n = 0; n < j - 1; n++ )
            { lines[ lineCount ][ n ] = chars[ n ];
            }
          }
        }
        else if(width>maxLineWidth)
        { lineCount++;
        }
        lineCount++;
        j=0;
        width=0;
        l=idx;
      }
      else if( ch == ' ' )
      { if(width!=maxLineWidth)
        { if(width>maxLineWidth)
          { if( lines != null )
            { j = j - 2;
              while( j >= 0 && chars[ j ] != ' ' )
              { j--;
              }
              lines[ lineCount ] = new char[ j ];
              for( int n = 0; n < j; n++ )
              { lines[ lineCount ][ n ] = chars[ n ];
              }
            }
            lineCount++;
            j=0;
            width=0;
            idx=k;
          }
          else
          { width+=GameScreen.getCharAdvance(ch,fontId);
          }       
        }
        else
        { if( lines != null )
          { lines[ lineCount ] = new char[ j ];
            for( int n = 0; n < j; n++ )
            { lines[ lineCount ][ n ] = chars[ n ];
            }
          }
          lineCount++;
          j=0;
          width=0;
        }
        // Remembered so an overflowing word can be restarted from here.
        k=idx;
      }
      else
      { if(width>=maxLineWidth)
        { if(lines!=null)
          { while(--j>=0&&chars[j]!=' ')
            { 
            }
            if(j!=-1)
            { lines[lineCount]=new char[j];
              for(int n=0;n<j;n++)
              { lines[lineCount][n]=chars[n];
              }
            }
            else
            { lines[lineCount]=(new StringBuffer()).append("!ERROR:").append(textId).append("!").toString().toCharArray();
            }  
          } 
          lineCount++;
          idx=k;	
          width=0;
          // When the last space came before the last newline, the scan jumps forward to the next
          // space, or to the next newline if that comes first; with neither left the count so far
          // is returned.
          if(k<l)
          { idx=content.indexOf(' ',l);
            if(idx==-1||(idx>content.indexOf('\n',l+1)&&content.indexOf('\n',l+1)!=-1))
            { idx=content.indexOf('\n',l+1);
            }
            if(idx==-1)
            { return lineCount;
            }
          }
          l=k+1;
          j=0;
        }
        else
        { width+=GameScreen.getCharAdvance(ch,fontId)+((idx==length-1||ch=='_')?0:GameScreen.charSpacing);
        }
      }
    }
    // Chars left after the loop form the last line.
    if(j>0)
    { lineCount++;
      if(lines!=null)
      { lines[lineCount-1]=new char[j];
        for(int n=0;n<j;n++)
        { lines[lineCount-1][n]=chars[n];
        }
      }
    }
    return lineCount;
  }


  /**
   * Marks this sprite for a full redraw and gives its screen area to every overlapping sprite that
   * must redraw under or over it; z is compared with their zOrder.
   */
  public final void requestRepaint( byte z )
  { needsRedraw = true;
    Rect r = new Rect( bounds );
    // Image index 69 queues the whole 128 by 128 area instead of its bounds.
    if(imageIndex==69)
    { r = new Rect(0, 0, 128, 128);
    }
    Rect other = new Rect(0, 0, 0, 0);
    // Centred text is drawn half its width left of bounds.left, so the area is shifted the same
    // way as in paint.
    if(type==TEXT_BLOCK&&align==CENTER)
    { r.translate(-(bounds.width()>>1),0);
    }
    // Widened to cover the scroll arrows drawn beside the box with image 76.
    if(hasOverflow)
    { r.grow(ResourceLoader.images[76].getWidth()+3,GameScreen.fontMargins[fontId]);
    }
    // The signal bar's label is drawn up to 20 px outside bounds on each side.
    if(type==PROGRESS_BAR&&barStyle==PROGRESS_BAR_SIGNAL)
    { r.grow(20,0);
    }
    // Type 8 always queues as if with MAX_Z.
    if(type==8)
    { z = MAX_Z;
    }
    for(int layer = 0; layer < GameScreen.layerCount; layer++ )
    { for( int n = 0; n < Engine.layerSizes[ layer ]; n++ )
      { Sprite sprite;
        if((sprite=Engine.layers[layer][n])!=null)
        { other.set(sprite.bounds);
          if(sprite.type==TEXT_BLOCK&&sprite.align==CENTER)
          { other.translate(-(other.width()/2),0);
          }
          // Example: called with z 5, an overlapping sprite at zOrder 3 is queued and one at
          // zOrder 7 is not, unless its layer index is above minZ or drawCount is over 1000.
          if((layer>minZ||
              z>sprite.zOrder||drawCount>1000)&&other.intersects(r))
          { sprite.addDirtyRect(r);
          }
        }
      } 
    }
    // Overlays get the area whenever they intersect, with no layer or z test.
    for(int n = 0; n < Engine.overlayCount; n++)
    { Sprite overlay=Engine.overlays[n];
      other.set(overlay.bounds);
      if(overlay.type==TEXT_BLOCK&&overlay.align==CENTER)
      { other.translate(-(other.width()/2),0);
      }
      if(other.intersects(r))
      { overlay.addDirtyRect(r);
      }
    }
    Engine.repaintPending=true;
  }
  
  /**
   * Stores the two limits used by requestRepaint, then queues the whole area so they apply at
   * once.
   */
  public final void setLayer(int drawCount, int minZ)
  { this.drawCount=drawCount;
    this.minZ=(byte)minZ;
    requestRepaint(MAX_Z);
  }

  /**
   * Loads the image if needed, then sizes the box to it, centred in the old box; the old area is
   * queued before bounds change and the new one is drawn through needsRedraw.
   */
  public final void setImage(int index)//proprietatile imaginii
  { imageIndex=(short)index;
    if(ResourceLoader.images[index]==null)
    { ResourceLoader.loadImage(index, 0);
    }
    Image img = ResourceLoader.images[index];
    Rect newBounds = new Rect(0, 0, img.getWidth(), img.getHeight());
    newBounds.centerIn(bounds);
    needsRedraw = true;
    requestRepaint( MAX_Z );
    bounds=new Rect(newBounds);
  }

  /**
   * lines is cleared first so layoutText's first pass counts instead of writing into the old
   * array.
   */
  public final void setTextId(int textId) //Proprietatile textului
  { this.textId=textId;
    lines=null;
    layoutText(textId);
    // Integer division gives the whole lines that fit: 50 / 12 = 4, so 5 lines set hasOverflow; it
    // is only set here, not cleared.
    if(bounds.height()/(GameScreen.getLineHeight(fontId)+GameScreen.lineSpacing[fontId])<lines.length)
    { hasOverflow=true;
    }
    requestRepaint(MAX_Z);
    needsRedraw=true;
  }
  
  /**
   * Same as setTextId but with textId -1, so layoutText wraps the given string.
   */
  public void setText(String text) //Proprietatile textului
  { this.textId=-1;
    lines=null;
    this.text=text;
    layoutText(textId);
    if(bounds.height()/(GameScreen.getLineHeight(fontId)+GameScreen.lineSpacing[fontId])<lines.length)
    { hasOverflow=true;
    }
    requestRepaint(MAX_Z);
    needsRedraw=true;
  }

  /**
   * Draws the sprite's kind into g with the clip set to area; IMAGE, SELECTOR and INACTIVE also
   * accept a null area, meaning the whole bounds.
   */
  public final void paintClipped(Graphics g, Rect area )
  { Rect r;
    switch(type)
    { case IMAGE: 
        if( area == null )
        { r = new Rect( bounds );
          // A clipped sprite wholly outside clipArea is skipped and counted as drawn.
          if(clipArea!=null&&clipped)
          { if(!r.intersects(clipArea))
            { needsRedraw=false;
              return;
            }
          }
          g.setClip( r.left, r.top, r.width(), r.height() );
        }
        else
        { g.setClip(area.left,area.top,area.width(),area.height());
          g.clipRect( bounds.left, bounds.top, bounds.width(), bounds.height());
          if(clipArea!=null&&clipped)
          { g.clipRect(clipArea.left,clipArea.top,clipArea.width(),clipArea.height());
          }
        }
        //Desenarea imaginii
        if( imageMode == 0 )
        { if(ResourceLoader.images[ imageIndex ] == null )
          { System.out.println("Imagine nula: "+imageIndex);
            return;
          }
          
          g.drawImage( ResourceLoader.images[ imageIndex ], bounds.left, bounds.top, LEFT_TOP );

          //Imaginile ce au semne
          byte imageType = ResourceLoader.getImageType( imageIndex );
          // Type 1 adds a copy transformed by getTransform(1) to the right of the image, type 2
          // one by getTransform(2) below it.
          switch( imageType )
          {  case 1:   
              drawTransformed( imageIndex, bounds.left + ResourceLoader.images[ imageIndex ].getWidth(), bounds.top, imageType, g );
                          
            break;

            case 2:   
              drawTransformed( imageIndex, bounds.left, bounds.top + ResourceLoader.images[ imageIndex ].getHeight(), imageType, g );
            break;
          }
        }
        else
        { drawTransformed( imageIndex, bounds.left, bounds.top, imageMode, g );
        }
      break;

      case SELECTOR:
        if( area == null )
        { r = new Rect( bounds );
          if(clipArea!=null&&clipped)
          { if(!r.intersects(clipArea))
            { needsRedraw=false;
              return;
            }
          }
          g.setClip( r.left, r.top, r.width(), r.height() );
        }
        else
        { g.setClip(area.left,area.top,area.width(),area.height());
          g.clipRect( bounds.left, bounds.top, bounds.width(), bounds.height());
          if(clipArea!=null&&clipped)
          { g.clipRect(clipArea.left,clipArea.top,clipArea.width(),clipArea.height());
          }
        }
        // The highlight is 24 px wide and centred on the strip width, measured from x 0.
        if(optionsOpen) //Daca meniul de optiuni este deschis => contur
        { g.setColor(0xffff);
          g.fillRoundRect((bounds.width()-24)/2,bounds.top+2,24,bounds.height()-5,3,3);
        }
        // The current language name is centred in the strip and raised 2 px.
        GameScreen.drawString(GameScreen.languageNames[GameScreen.language], (bounds.width()-
                     GameScreen.measureString(GameScreen.languageNames[GameScreen.language],
                     0))/2,
                     bounds.top+(bounds.height()-
                     GameScreen.getLineHeight(0))/2-2,
                     g, 0);
        if(optionsOpen)
        { int drawX=(bounds.width()+24)/2+5;
          for(int i = 0;i < GameScreen.languageNames.length/2;i++)  // Optiunile din dreapta
          { GameScreen.drawString(GameScreen.languageNames[(GameScreen.language+i+1)%GameScreen.languageNames.length],
                       drawX,bounds.top+(bounds.height()-
                       GameScreen.getLineHeight(1))/2-2,
                       g,1);
            drawX+=GameScreen.measureString(GameScreen.languageNames[(GameScreen.language+i+1)
                        %GameScreen.languageNames.length], 1)+5;
          }
          drawX=(bounds.width()-24)/2-5;
          // The left side walks backwards with wrap-around, drawn right-aligned at drawX; with 4
          // languages and language 0 it shows 3, then 2.
          for(int i = 0;i < GameScreen.languageNames.length/2;i++)  // Optiunile din stanga
          { int index=GameScreen.language-i-1;
            while(index<0)
            { index+=GameScreen.languageNames.length;
            }
            GameScreen.drawString(GameScreen.languageNames[index],
                     drawX - GameScreen.measureString(GameScreen.languageNames[index], 1),
                     bounds.top + (bounds.height()-
                     GameScreen.getLineHeight(1))/2-2,g,1);
            drawX-=GameScreen.measureString(GameScreen.languageNames[index], 1) + 5;
          }
        }
      break;
        
      case TEXT_BLOCK:          
        // Centred text starts half the box width left of bounds.left.
        int lineOffset=0;
        if(align==CENTER)
        { lineOffset=-(bounds.width()>>1);
        }
        g.setClip(area.left,area.top,area.width(),area.height());
        // Bit 1 keeps the up arrow and bit 2 the down arrow; a bit is cleared when the first line
        // is drawn or the last line fits.
        byte scrollFlags=3;
        for( int i=0;i<lines.length;i++)
        { if(i*(GameScreen.getLineHeight(fontId)+GameScreen.lineSpacing[fontId])+scrollOffset<=bounds.height()&&
             i*(GameScreen.getLineHeight(fontId)+GameScreen.lineSpacing[fontId])+scrollOffset>=0)
          { if(align==RIGHT)
            { lineOffset=bounds.right-bounds.left-GameScreen.measureString(new String(lines[i]),fontId);
            }
            GameScreen.drawString(new String( lines[ i ] ), 
                        bounds.left + lineOffset,
                        bounds.top + i * (GameScreen.getLineHeight(fontId)+GameScreen.lineSpacing[fontId]) + 
                        scrollOffset, g, fontId);
            if(i==0)
            { scrollFlags^=1;
            }
            if(i==lines.length-1)
            { if((i+1)*(GameScreen.getLineHeight(fontId)+GameScreen.lineSpacing[fontId])+scrollOffset<=bounds.height())
              { scrollFlags^=2;
              }
            }       
          }
        }
        // Arrows sit in a column just right of the box, above and below its middle.
        if(showArrows&&hasOverflow)
        { Image imgUp = ResourceLoader.images[ 76 ];
          Image imgDn = ResourceLoader.images[ 77 ];
   
          g.setClip( bounds.right- 5 + 3, bounds.top, imgUp.getWidth(), bounds.height() );
          if( (scrollFlags & 1) != 0 )
          { g.drawImage( imgUp, bounds.right - 5 + 3,
                         bounds.top + (bounds.height() >> 1) - imgUp.getHeight() - 4,LEFT_TOP);
          }
          if( (scrollFlags & 2) != 0 )
          { g.drawImage( imgDn, bounds.right - 5 + 3, bounds.top + (bounds.height() >> 1) + 4, LEFT_TOP );
          }
        }
      break;

      case PROGRESS_BAR:
        switch( barStyle )
        { case PROGRESS_BAR_RECT:
            g.setClip( bounds.left, bounds.top, bounds.width() + 1, bounds.height() + 1);
            g.setColor(0x00ffff);
            g.drawRect(bounds.left,bounds.top,bounds.width(),bounds.height());
            g.setColor(0x00FFFF);
            g.fillRect(bounds.left+2,bounds.top+2,
                                           (bounds.width()-3)*progress/100,bounds.height()-3);
            break;
          
          // FILL fills from the top by progress: a 40 px tall bar at 25% fills 10 px.
          case PROGRESS_BAR_FILL:
            g.setClip( bounds.left, bounds.top, bounds.width() + 1, bounds.height() + 1 );
            g.setColor( 0x264251 );
            g.fillRect( bounds.left, bounds.top, bounds.width(), bounds.height() );
            g.setColor( 0x00FFFF );
            g.fillRect( bounds.left, bounds.top, bounds.width(), bounds.height() * progress /100 ); 
          break;

          // SIGNAL widens its clip 20 px on each side for the centred label; at 0 it draws only
          // the off text, picked by whether language is 0.
          case PROGRESS_BAR_SIGNAL:
            g.setClip(bounds.left-20,bounds.top,bounds.width()+40,bounds.height()+1);
            if(progress==0)
            { String text=(GameScreen.language==0)?"OFF":"DESACT.";
              GameScreen.drawString(text, bounds.left+(bounds.width()-GameScreen.measureString(text,0))/2, bounds.top+bounds.height()-GameScreen.getLineHeight(0)-2, g, 0);
              return;
            }
            for(int i=0;i<4;i++)
            { g.setColor((progress*4/100>i)?0xff0000:0xB1A69E);
              g.drawImage(ResourceLoader.images[119],bounds.left+10,bounds.top,LEFT_TOP);
              // Below 25 no level is lit, so only the unlit bar shows.
              if(progress>=25)
              { g.drawRegion(ResourceLoader.images[120],0,0,GameScreen.signalWidths[progress/25-1],ResourceLoader.images[120].getHeight(),0,bounds.left+10,bounds.top,LEFT_TOP);
              }
            }
          break;
        }
      break;
//-------------------------------------Text_Field-------------------------------------------
      case ANIMATED_TEXT:
        // The clip is one line tall so rolling digits are cut at the box edges.
        int lineHeight=GameScreen.getLineHeight(fontId);
        g.setClip(bounds.left,bounds.top,bounds.right,lineHeight);
        // Digits sit in fixed columns one '8' of font 6 plus 1 px wide, right-aligned at
        // bounds.right.
        int numWidth=GameScreen.getCharAdvance('8',6);
        int diff=0;
        int oldLen=displayText.length();
        // Only when old and new numbers have the same length do their shared leading digits stay
        // still.
        if(animFrame!=0)
        { if(pendingText.length()==oldLen)
          { for(int i = 0;i<oldLen&&pendingText.charAt(i)==displayText.charAt(i);i++)
            { diff++;
            }
          }
        }
        for(int i=0;i<diff;i++)
        { GameScreen.drawChar(displayText.charAt(i), bounds.right-(oldLen-i)*(numWidth+1), bounds.top, g, fontId);
        }
        // Example "128" to "135" at frame 4 with 8 px lines: '1' stays, '2' and '8' rise 4 px and
        // '3' and '5' come up from one line below.
        for(int i=diff;i<oldLen;i++)
        { GameScreen.drawChar(displayText.charAt(i), 
                   bounds.right-(oldLen-i)*(numWidth+1), 
                   bounds.top-(animFrame*lineHeight>>3), g, fontId);
                
          if(animFrame>0&&i<pendingText.length())
          { GameScreen.drawChar(pendingText.charAt(i), bounds.right-(oldLen-i)*(numWidth+1), 
                  lineHeight+bounds.top-(animFrame*lineHeight>>3), g, fontId);
          }
        }
      break;
      
      // Sets the clip like the other kinds but draws nothing.
      case INACTIVE: 
        if( area == null )
        { r = new Rect( bounds );
          if(clipArea!=null&&clipped)
          { if(!r.intersects(clipArea))
            { needsRedraw=false;
              return;
            }
          }  
          g.setClip( r.left, r.top, r.width(), r.height() );
        }
        else
        { g.setClip(area.left,area.top,area.width(),area.height());
          g.clipRect( bounds.left, bounds.top, bounds.width(), bounds.height());
          if(clipArea!=null&&clipped)
          { g.clipRect(clipArea.left,clipArea.top,clipArea.width(),clipArea.height());
          }
        }
      break;
    }
  }
  
  /**
   * Queues the area only on a change, before the flag flips, so the wider option row is cleared or
   * drawn.
   */
  public final void setOptionsShown(boolean optionsShown)
  { if(this.optionsOpen!=optionsShown)
    { requestRepaint(MAX_Z);
      this.optionsOpen=optionsShown;
    }
  }
  
  /**
   * Skips disabled sprites; otherwise draws the whole sprite once or each queued rectangle, then
   * empties the list and clears needsRedraw.
   */
  public void paint( Graphics g )        
  { if(!enabled )
    { return;
    }
    Rect r = new Rect( bounds );
    // Centred text is shifted as in requestRepaint and paintClipped.
    if(type==TEXT_BLOCK&&align==CENTER)
    { r.translate(-(bounds.width()>>1),0);
    }
    if( needsRedraw)
    { if(clipped&&clipArea!=null)
      { r.intersect(clipArea);
      }
      paintClipped(g,r);
      
    }
    else
    { while(dirtyCount>0 )
      { r.set(bounds);
        if(type==TEXT_BLOCK&&align==CENTER)
        { r.translate(-(bounds.width()>>1),0);
        }
        r.intersect(new Rect(dirtyRects[dirtyCount - 4], dirtyRects[dirtyCount - 3],
                    dirtyRects[dirtyCount - 2], dirtyRects[dirtyCount - 1]));
        if(clipped&&clipArea!=null)
        { r.intersect(clipArea);
        }
        paintClipped(g,r);
        dirtyCount-=4;
      }
    } 
    dirtyCount=0;
    needsRedraw=false;
  }

  /**
   * Skips a rectangle already inside a stored one and replaces a stored one that the new rectangle
   * contains, so duplicates are not kept.
   */
  public void addDirtyRect( Rect r )  
  { short left = (short) r.left;
    short top=(short)r.top;
    short right = (short)r.right;
    short bottom = (short)r.bottom;

    for(int i = 0; i < dirtyCount; i += 4 )
    { if(Rect.contains(dirtyRects[i],dirtyRects[i+1],dirtyRects[i+2],dirtyRects[i+3],left,top,right,bottom))
        return;
      if(Rect.contains(left,top,right,bottom,dirtyRects[i],dirtyRects[i+1],dirtyRects[i+2],dirtyRects[i+3]))
      { dirtyRects[ i ] = (short) r.left;
        dirtyRects[ i + 1 ] = (short) r.top;
        dirtyRects[ i + 2 ] = (short) r.right;
        dirtyRects[ i + 3 ] = (short) r.bottom;
        return;
      }  
    }
     
    // When full, the newest stored rectangle is overwritten rather than the list grown.
    if(dirtyCount + 4 >= dirtyRects.length )
    { dirtyCount -= 4;
    }
    dirtyRects[ dirtyCount++ ] = (short) r.left;
    dirtyRects[ dirtyCount++ ] = (short) r.top;
    dirtyRects[ dirtyCount++ ] = (short) r.right;
    dirtyRects[ dirtyCount++ ] = (short) r.bottom;
  }

  /**
   * Maps modes 1 to 4 onto GameScreen transform values; any other mode gives 0.
   */
  public static int getTransform( int mode ) 
  { switch( mode )
    { case 1:    
        return GameScreen.mirrorTransform;
      case 2:    
        return GameScreen.flipTransform;
      case 3:   
        return GameScreen.rotateTransform;
      case 4: 
        return GameScreen.rotateMirrorTransform;
    }
    return 0;
  }

  /**
   * Draws the whole image with the transform for mode, its top-left corner at x and y.
   */
  public static void drawTransformed( int imageIndex, int x, int y, byte mode, Graphics g )
  { g.drawRegion( ResourceLoader.images[ imageIndex ], 0, 0, ResourceLoader.images[ imageIndex ].getWidth(),
                 ResourceLoader.images[ imageIndex ].getHeight(), getTransform( mode ), x, y, LEFT_TOP );
  }



  /**
   * Type codes read by tick, requestRepaint and paintClipped.
   */
  public static final byte IMAGE = 0;
  public static final byte PROGRESS_BAR  = 1;              //Contantele de tip al sprite_ului 
  public static final byte TEXT_BLOCK  = 3;
  public static final byte ANIMATED_TEXT  = 6;
  public static final byte SELECTOR  = 9;
  public static final byte INACTIVE  = 10;
  
  /**
   * Matches the MIDP anchor TOP | LEFT, 16 plus 4.
   */
  public static final byte LEFT_TOP  = 20;

  public static final byte PROGRESS_BAR_RECT = 0;
  public static final byte PROGRESS_BAR_FILL  = 1;
  public static final byte PROGRESS_BAR_SIGNAL  = 2;
  
  public static final byte LEFT  = 0;
  public static final byte CENTER  = 1;
  public static final byte RIGHT  = 2;
  
  /**
   * Passed to requestRepaint to queue an area for every overlapping sprite whose zOrder is below
   * it.
   */
  public static final byte MAX_Z = 56;
}
