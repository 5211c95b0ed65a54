// The app's note editor page, loaded by RichEditor.loadEditorFile: it shows a note's document
// (JSON nodes: paragraph, heading, lists, check list, table, text with marks, image, file) as
// editable HTML, runs the toolbar's commands, and hands the document back through the interface
// that the app registers as "android".
var RE = {};
RE.editor = document.getElementById('editor');
RE.user = null;
RE.range = null;

RE.call = function (name) {
    var args = Array.prototype.slice.call(arguments, 1);
    if (window.android && typeof window.android[name] === 'function') {
        return window.android[name].apply(window.android, args);
    }
};

// ---- document JSON -> HTML -------------------------------------------------------------

RE.esc = function (s) {
    return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;')
        .replace(/>/g, '&gt;').replace(/"/g, '&quot;');
};

RE.blockStyle = function (attrs) {
    var style = '';
    if (attrs && attrs.align && attrs.align !== 'left') style += 'text-align:' + attrs.align + ';';
    if (attrs && attrs.indent) style += 'margin-left:' + (attrs.indent * 2) + 'em;';
    return style ? ' style="' + style + '"' : '';
};

RE.nodesToHtml = function (nodes) {
    var html = '';
    for (var i = 0; nodes && i < nodes.length; i++) html += RE.nodeToHtml(nodes[i]);
    return html;
};

RE.nodeToHtml = function (n) {
    var a = n.attrs || {};
    switch (n.type) {
        case 'paragraph': return '<p' + RE.blockStyle(a) + '>' + (RE.nodesToHtml(n.content) || '<br>') + '</p>';
        case 'heading': var h = 'h' + (a.level || 1); return '<' + h + RE.blockStyle(a) + '>' + RE.nodesToHtml(n.content) + '</' + h + '>';
        case 'bullet_list': return '<ul>' + RE.nodesToHtml(n.content) + '</ul>';
        case 'ordered_list': return '<ol>' + RE.nodesToHtml(n.content) + '</ol>';
        case 'list_item': return '<li>' + RE.nodesToHtml(n.content) + '</li>';
        case 'check_list': return '<ul class="check_list">' + RE.nodesToHtml(n.content) + '</ul>';
        case 'check_list_item': return '<li data-checked="' + (a.checked ? 'true' : 'false') + '" data-task-id="' + RE.esc(a.taskId || '') + '">' + RE.nodesToHtml(n.content) + '</li>';
        case 'table_container': return '<div class="table_container">' + RE.nodesToHtml(n.content) + '</div>';
        case 'table': return '<table>' + RE.nodesToHtml(n.content) + '</table>';
        case 'table_row': return '<tr>' + RE.nodesToHtml(n.content) + '</tr>';
        case 'table_cell': return '<td>' + RE.nodesToHtml(n.content) + '</td>';
        case 'hard_break': return '<br>';
        case 'image': return '<img src="' + RE.esc(RE.display(a.src)) + '" data-src="' + RE.esc(a.src) + '" alt="' + RE.esc(a.alt) + '" title="' + RE.esc(a.title) + '">';
        case 'file': return '<a class="file" href="' + RE.esc(a.src) + '" data-type="' + RE.esc(a.type) + '" data-size="' + RE.esc(a.size) + '" title="' + RE.esc(a.title) + '">' + RE.esc(a.title) + '</a>';
        case 'text': return RE.markText(RE.esc(n.text), n.marks || []);
        default: return RE.nodesToHtml(n.content);
    }
};

// Where the page loads a file from: the server's "/{note id}/image/{name}" under the note's base URL,
// a path of this device as a file: URL, anything else as it is.
RE.display = function (src) {
    src = src || '';
    if (/^\/[^\/]+\/(image|attachment)\/[^\/]+$/.test(src)) return (RE.base || '') + src;
    if (src.charAt(0) === '/') return 'file://' + src;
    return src;
};

RE.markText = function (html, marks) {
    for (var i = 0; i < marks.length; i++) {
        var m = marks[i], a = m.attrs || {};
        switch (m.type) {
            case 'strong': html = '<b>' + html + '</b>'; break;
            case 'em': html = '<i>' + html + '</i>'; break;
            case 'u': case 'underline': html = '<u>' + html + '</u>'; break;
            case 'strikethrough': html = '<s>' + html + '</s>'; break;
            case 'superscript': html = '<sup>' + html + '</sup>'; break;
            case 'subscript': html = '<sub>' + html + '</sub>'; break;
            case 'link': html = '<a href="' + RE.esc(a.href) + '" title="' + RE.esc(a.title) + '">' + html + '</a>'; break;
            case 'text_color': html = '<span style="color:' + RE.esc(a.color) + '">' + html + '</span>'; break;
            case 'background_color': html = '<span style="background-color:' + RE.esc(a.color) + '">' + html + '</span>'; break;
            case 'font_size': html = '<span style="font-size:' + RE.esc(a.size) + 'px">' + html + '</span>'; break;
        }
    }
    return html;
};

// ---- HTML -> document JSON -------------------------------------------------------------

RE.blockAttrs = function (el) {
    var align = el.style && el.style.textAlign ? el.style.textAlign : 'left';
    var indent = el.style && el.style.marginLeft ? Math.round(parseFloat(el.style.marginLeft) / 2) || 0 : 0;
    return { align: align, indent: indent };
};

RE.isBlock = function (el) {
    return /^(P|DIV|H[1-6]|UL|OL|LI|TABLE|TBODY|TR|TD|TH|BLOCKQUOTE|PRE)$/.test(el.nodeName);
};

// Inline nodes of an element: text with the marks of the elements around it, images, files, breaks.
RE.inline = function (el, marks, out) {
    for (var c = el.firstChild; c; c = c.nextSibling) {
        if (c.nodeType === 3) {
            if (c.nodeValue.length) {
                var t = { type: 'text', text: c.nodeValue };
                if (marks.length) t.marks = marks.slice();
                out.push(t);
            }
            continue;
        }
        if (c.nodeType !== 1) continue;
        var name = c.nodeName;
        if (name === 'BR') { out.push({ type: 'hard_break' }); continue; }
        if (name === 'IMG') {
            out.push({ type: 'image', attrs: { src: c.getAttribute('data-src') || c.getAttribute('src') || '', alt: c.getAttribute('alt') || '', title: c.getAttribute('title') || '' } });
            continue;
        }
        if (name === 'A' && c.className === 'file') {
            out.push({ type: 'file', attrs: { src: c.getAttribute('href') || '', type: c.getAttribute('data-type') || '', size: c.getAttribute('data-size') || '', title: c.getAttribute('title') || c.textContent } });
            continue;
        }
        var m = marks.slice(), s = c.style || {};
        if (name === 'B' || name === 'STRONG' || s.fontWeight === 'bold') m.push({ type: 'strong' });
        if (name === 'I' || name === 'EM' || s.fontStyle === 'italic') m.push({ type: 'em' });
        if (name === 'U' || (s.textDecoration || '').indexOf('underline') >= 0) m.push({ type: 'underline' });
        if (name === 'S' || name === 'STRIKE' || name === 'DEL' || (s.textDecoration || '').indexOf('line-through') >= 0) m.push({ type: 'strikethrough' });
        if (name === 'SUP') m.push({ type: 'superscript' });
        if (name === 'SUB') m.push({ type: 'subscript' });
        if (name === 'A') m.push({ type: 'link', attrs: { href: c.getAttribute('href') || '', title: c.getAttribute('title') || '' } });
        if (name === 'FONT' && c.getAttribute('color')) m.push({ type: 'text_color', attrs: { color: c.getAttribute('color') } });
        if (s.color) m.push({ type: 'text_color', attrs: { color: s.color } });
        if (s.backgroundColor) m.push({ type: 'background_color', attrs: { color: s.backgroundColor } });
        if (s.fontSize) m.push({ type: 'font_size', attrs: { size: parseInt(s.fontSize, 10) } });
        RE.inline(c, m, out);
    }
    return out;
};

// Block nodes of an element; inline runs between blocks become paragraphs.
RE.blocks = function (el) {
    var out = [], run = null;
    var flush = function () {
        if (run) { out.push(RE.paragraph(run, { align: 'left', indent: 0 })); run = null; }
    };
    for (var c = el.firstChild; c; c = c.nextSibling) {
        if (c.nodeType === 1 && RE.isBlock(c)) {
            flush();
            var b = RE.block(c);
            if (b) out.push(b);
        } else {
            if (!run) run = document.createElement('span');
            run.appendChild(c.cloneNode(true));
        }
    }
    flush();
    return out;
};

RE.paragraph = function (el, attrs) {
    var p = { type: 'paragraph', attrs: attrs };
    var content = RE.inline(el, [], []);
    if (content.length) p.content = content;
    return p;
};

RE.items = function (el, type) {
    var items = [];
    for (var c = el.firstChild; c; c = c.nextSibling) {
        if (c.nodeName !== 'LI') continue;
        var item = { type: type, content: RE.blocks(c) };
        if (!item.content.length) item.content = [{ type: 'paragraph', attrs: { align: 'left', indent: 0 } }];
        if (type === 'check_list_item') item.attrs = { checked: c.getAttribute('data-checked') === 'true', taskId: c.getAttribute('data-task-id') || RE.taskId() };
        items.push(item);
    }
    return items;
};

RE.block = function (el) {
    var name = el.nodeName;
    if (/^H[1-6]$/.test(name)) {
        var h = RE.paragraph(el, RE.blockAttrs(el));
        h.type = 'heading';
        h.attrs.level = parseInt(name.substring(1), 10);
        return h;
    }
    if (name === 'UL' && el.className === 'check_list') return { type: 'check_list', content: RE.items(el, 'check_list_item') };
    if (name === 'UL') return { type: 'bullet_list', content: RE.items(el, 'list_item') };
    if (name === 'OL') return { type: 'ordered_list', content: RE.items(el, 'list_item') };
    if (name === 'TABLE') {
        var rows = [];
        var trs = el.getElementsByTagName('tr');
        for (var r = 0; r < trs.length; r++) {
            var cells = [];
            for (var c = trs[r].firstChild; c; c = c.nextSibling) {
                if (c.nodeName !== 'TD' && c.nodeName !== 'TH') continue;
                var cell = RE.blocks(c);
                cells.push({ type: 'table_cell', content: cell.length ? cell : [{ type: 'paragraph', attrs: { align: 'left', indent: 0 } }] });
            }
            rows.push({ type: 'table_row', content: cells });
        }
        return { type: 'table_container', content: [{ type: 'table', content: rows }] };
    }
    if (name === 'DIV' && el.querySelector && el.querySelector('table,p,ul,ol,h1,h2,h3,h4,h5,h6,div')) {
        var inner = RE.blocks(el);
        return inner.length === 1 ? inner[0] : { type: 'paragraph', attrs: RE.blockAttrs(el), content: RE.inline(el, [], []) };
    }
    return RE.paragraph(el, RE.blockAttrs(el));
};

RE.getDoc = function () {
    var content = RE.blocks(RE.editor);
    if (!content.length) content = [{ type: 'paragraph', attrs: { align: 'left', indent: 0 } }];
    return { type: 'doc', content: content };
};

RE.taskId = function () {
    return 'task-' + Date.now() + '-' + Math.floor(Math.random() * 1e6);
};

// ---- showing a note and handing it back ------------------------------------------------

RE.initEditor = function (note, editable, keyword, mode, scrollTop, users, user) {
    RE.user = user;
    RE.version = note.version;
    RE.base = note.base || '';
    if (note.content) {
        RE.editor.innerHTML = RE.nodesToHtml(note.content.content);
    } else if (note.html) {
        RE.editor.innerHTML = RE.cleanHtml(note.html);
    } else {
        RE.editor.innerHTML = '<p><br></p>';
    }
    RE.editor.contentEditable = editable == 1 ? 'true' : 'false';
    if (keyword) RE.mark(keyword);
    window.scrollTo(0, scrollTop || 0);
    var json = JSON.stringify(RE.getDoc());
    RE.size = json.length;
    RE.call('initCallback', json);
};

RE.mark = function (keyword) {
    var walker = document.createTreeWalker(RE.editor, NodeFilter.SHOW_TEXT, null, false), found = [];
    while (walker.nextNode()) {
        if (walker.currentNode.nodeValue.toLowerCase().indexOf(keyword.toLowerCase()) >= 0) found.push(walker.currentNode);
    }
    for (var i = 0; i < found.length; i++) found[i].parentNode.classList.add('keyword');
};

RE.setUser = function (user) {
    RE.user = user;
};

// One step replaces the whole document: the app keeps it as the offline steps of the edit.
RE.changed = function () {
    var doc = RE.getDoc(), json = JSON.stringify(doc);
    var steps = [{ stepType: 'replace', from: 0, to: RE.size || 0, slice: { content: doc.content }, clientID: RE.user ? RE.user.userId : '' }];
    RE.size = json.length;
    RE.call('contentCallback', json, JSON.stringify(steps));
    RE.status();
};

RE.cleanHtml = function (html) {
    var box = document.createElement('div');
    box.innerHTML = html;
    var drop = box.querySelectorAll('script,style,iframe,object,embed,link,meta,noscript');
    for (var i = 0; i < drop.length; i++) drop[i].parentNode.removeChild(drop[i]);
    return box.innerHTML;
};

RE.webClipperConvertHtmlToJson = function (note, keyword) {
    RE.editor.innerHTML = RE.cleanHtml(note.html || '');
    var doc = JSON.stringify(RE.getDoc());
    if (window.android && typeof window.android.saveContent === 'function') {
        window.android.saveContent(doc);
    } else {
        RE.call('contentCallback', doc, 'webclipper');
    }
};

// ---- toolbar state --------------------------------------------------------------------

RE.anchor = function () {
    var sel = window.getSelection();
    var n = sel.rangeCount ? sel.getRangeAt(0).startContainer : null;
    while (n && n !== RE.editor) {
        if (n.nodeName === 'A' && n.className !== 'file') return n;
        n = n.parentNode;
    }
    return null;
};

RE.cell = function () {
    var sel = window.getSelection();
    var n = sel.rangeCount ? sel.getRangeAt(0).startContainer : null;
    while (n && n !== RE.editor) {
        if (n.nodeName === 'TD' || n.nodeName === 'TH') return n;
        n = n.parentNode;
    }
    return null;
};

// "rgb(r, g, b)" as "#rrggbb", the form of the toolbar's palette; no colour is "transparent".
RE.hex = function (rgb) {
    var m = /rgba?\((\d+),\s*(\d+),\s*(\d+)(?:,\s*([\d.]+))?\)/.exec(rgb || '');
    if (!m || m[4] === '0') return 'transparent';
    var h = '#';
    for (var i = 1; i <= 3; i++) h += ('0' + parseInt(m[i], 10).toString(16)).slice(-2);
    return h;
};

RE.status = function () {
    var q = function (c) { return { active: document.queryCommandState(c), select: true }; };
    var sel = window.getSelection();
    var el = sel.rangeCount ? sel.getRangeAt(0).startContainer : RE.editor;
    if (el.nodeType === 3) el = el.parentNode;
    var cs = window.getComputedStyle(el);
    var rect = sel.rangeCount ? sel.getRangeAt(0).getBoundingClientRect() : { bottom: 0 };
    var link = RE.anchor() != null;
    RE.call('toolStatusCallback', JSON.stringify({
        menu: {
            strong: q('bold'), em: q('italic'), underline: q('underline'), strikethrough: q('strikeThrough'),
            superscript: q('superscript'), subscript: q('subscript'),
            wrapBulletList: q('insertUnorderedList'), wrapOrderedList: q('insertOrderedList'),
            left: q('justifyLeft'), center: q('justifyCenter'), right: q('justifyRight'),
            increaseIndent: { active: false, select: true }, decreaseIndent: { active: false, select: true },
            undo: { active: false, select: true }, redo: { active: false, select: true },
            link: { active: link, select: true }, task: { active: false, select: true }
        },
        color: { text: RE.hex(cs.color), background: RE.hex(cs.backgroundColor) },
        fontSize: String(parseInt(cs.fontSize, 10)),
        table: RE.cell() != null,
        link: link,
        cursor: Math.round(rect.bottom + window.scrollY)
    }));
};

// ---- commands -------------------------------------------------------------------------

RE.exec = function (command, value) {
    RE.editor.focus();
    document.execCommand('styleWithCSS', false, command === 'foreColor' || command === 'hiliteColor');
    document.execCommand(command, false, value);
    RE.changed();
};

RE.setBold = function () { RE.exec('bold'); };
RE.setItalic = function () { RE.exec('italic'); };
RE.setUnderline = function () { RE.exec('underline'); };
RE.setStrikeThrough = function () { RE.exec('strikeThrough'); };
RE.setSuperScript = function () { RE.exec('superscript'); };
RE.setSubScript = function () { RE.exec('subscript'); };
RE.clearFormat = function () { RE.exec('removeFormat'); };
RE.setTextColor = function (color) { RE.exec('foreColor', color); };
RE.removeTextColor = function () { RE.exec('foreColor', 'inherit'); };
RE.setBackgroundColor = function (color) { RE.exec('hiliteColor', color); };
RE.removeBackgroundColor = function () { RE.exec('hiliteColor', 'transparent'); };
RE.setBullets = function () { RE.exec('insertUnorderedList'); };
RE.setNumbers = function () { RE.exec('insertOrderedList'); };
RE.increaseIndent = function () { RE.exec('indent'); };
RE.decreaseIndent = function () { RE.exec('outdent'); };
RE.undo = function () { RE.exec('undo'); };
RE.redo = function () { RE.exec('redo'); };

RE.setAlign = function (align) {
    RE.exec(align === 'center' ? 'justifyCenter' : align === 'right' ? 'justifyRight' : 'justifyLeft');
};

RE.setFontSize = function (size) {
    var sel = window.getSelection();
    var text = sel.toString();
    if (!text) return;
    RE.exec('insertHTML', '<span style="font-size:' + size + 'px">' + RE.esc(text) + '</span>');
};

RE.insertHTML = function (html) {
    RE.restore();
    var box = document.createElement('div');
    box.innerHTML = html;
    var images = box.getElementsByTagName('img');
    for (var i = 0; i < images.length; i++) {
        var src = images[i].getAttribute('src');
        images[i].setAttribute('data-src', src);
        images[i].setAttribute('src', RE.display(src));
    }
    RE.exec('insertHTML', box.innerHTML);
};

RE.insertCheckbox = function () {
    RE.exec('insertHTML', '<ul class="check_list"><li data-checked="false" data-task-id="' + RE.taskId() + '"><p><br></p></li></ul>');
};

RE.insertTable = function () {
    RE.exec('insertHTML', '<table><tr><td><p><br></p></td><td><p><br></p></td></tr><tr><td><p><br></p></td><td><p><br></p></td></tr></table><p><br></p>');
};

RE.insertCol = function (after) {
    var cell = RE.cell();
    if (!cell) return;
    var index = Array.prototype.indexOf.call(cell.parentNode.children, cell) + after;
    var rows = cell.parentNode.parentNode.children;
    for (var i = 0; i < rows.length; i++) {
        var td = document.createElement('td');
        td.innerHTML = '<p><br></p>';
        rows[i].insertBefore(td, rows[i].children[index] || null);
    }
    RE.changed();
};

RE.deleteCol = function () {
    var cell = RE.cell();
    if (!cell) return;
    var index = Array.prototype.indexOf.call(cell.parentNode.children, cell);
    var rows = cell.parentNode.parentNode.children;
    for (var i = rows.length - 1; i >= 0; i--) {
        if (rows[i].children[index]) rows[i].removeChild(rows[i].children[index]);
    }
    if (!rows[0] || !rows[0].children.length) { RE.deleteTable(cell); return; }
    RE.changed();
};

RE.insertRow = function (after) {
    var cell = RE.cell();
    if (!cell) return;
    var row = cell.parentNode, copy = document.createElement('tr');
    for (var i = 0; i < row.children.length; i++) {
        var td = document.createElement('td');
        td.innerHTML = '<p><br></p>';
        copy.appendChild(td);
    }
    row.parentNode.insertBefore(copy, after ? row.nextSibling : row);
    RE.changed();
};

RE.deleteRow = function () {
    var cell = RE.cell();
    if (!cell) return;
    var row = cell.parentNode, body = row.parentNode;
    body.removeChild(row);
    if (!body.children.length) { RE.deleteTable(body); return; }
    RE.changed();
};

RE.deleteTable = function (inside) {
    var n = inside || RE.cell();
    while (n && n.nodeName !== 'TABLE') n = n.parentNode;
    if (n) n.parentNode.removeChild(n);
    RE.changed();
};

// ---- links ----------------------------------------------------------------------------

RE.save = function () {
    var sel = window.getSelection();
    RE.range = sel.rangeCount ? sel.getRangeAt(0).cloneRange() : null;
};

RE.restore = function () {
    if (!RE.range) return;
    var sel = window.getSelection();
    sel.removeAllRanges();
    sel.addRange(RE.range);
};

RE.addOrEditHyperLink = function () {
    RE.save();
    var a = RE.anchor();
    if (a) {
        RE.call('linkCallback', a.textContent, a.getAttribute('href') || '');
    } else {
        RE.call('linkCallback', window.getSelection().toString(), '');
    }
};

RE.insertLink = function (href, title) {
    RE.restore();
    var a = RE.anchor();
    if (a) {
        a.setAttribute('href', href);
        a.textContent = title || href;
        RE.changed();
    } else {
        RE.exec('insertHTML', '<a href="' + RE.esc(href) + '">' + RE.esc(title || href) + '</a>');
    }
};

RE.removeLink = function () {
    RE.restore();
    var a = RE.anchor();
    if (a) {
        a.parentNode.replaceChild(document.createTextNode(a.textContent), a);
        RE.changed();
    }
};

// ---- events ---------------------------------------------------------------------------

RE.editor.addEventListener('input', RE.changed);
document.addEventListener('selectionchange', function () {
    if (RE.editor.contains(window.getSelection().anchorNode)) RE.status();
});
RE.editor.addEventListener('click', function (e) {
    var t = e.target;
    if (t.nodeName === 'IMG') {
        RE.call('imageCallback', t.getAttribute('data-src') || t.getAttribute('src'));
        return;
    }
    if (t.nodeName === 'LI' && t.parentNode.className === 'check_list' && e.offsetX < 0) {
        t.setAttribute('data-checked', t.getAttribute('data-checked') === 'true' ? 'false' : 'true');
        RE.changed();
        return;
    }
    while (t && t !== RE.editor && t.nodeName !== 'A') t = t.parentNode;
    if (t && t.nodeName === 'A' && RE.editor.contentEditable !== 'true') {
        e.preventDefault();
        RE.call('noteLinkCallback', t.getAttribute('href'));
    }
});

RE.call('loadCallback');
