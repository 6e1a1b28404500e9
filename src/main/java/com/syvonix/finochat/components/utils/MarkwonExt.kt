/*
 * Builds a Markwon renderer with Glide images, HTML, tables and a link resolver, and adds helpers
 * that walk a parsed commonmark tree. visit wraps a callback in a dynamic Visitor proxy and
 * descends through visitChildren. hasMarkdownNode uses visit to find any node beyond plain
 * paragraphs, text and line breaks.
 */
package com.syvonix.finochat.components.utils

import android.content.Context
import android.view.View
import com.syvonix.finochat.router.FinoRouter
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import com.bumptech.glide.Glide
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.LinkResolver
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.glide.GlideImagesPlugin
import org.commonmark.node.Block
import org.commonmark.node.Document
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Node
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.Text
import org.commonmark.node.ThematicBreak
import org.commonmark.node.Visitor

fun markwon(context: Context, config: (Markwon.Builder.() -> Unit)? = null): Markwon {
    val builder = Markwon.builder(context)

    builder.usePlugin(GlideImagesPlugin.create(Glide.with(context)))

    builder.usePlugin(HtmlPlugin.create { it.addHandler(FontHandler()) })
    builder.usePlugin(object : AbstractMarkwonPlugin() {
        override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
            builder.linkResolver(object : LinkResolver { // route clicked links through FinoRouter
                override fun resolve(view: View, link: String) {
                    FinoRouter.navigate(view.context, link)
                }
            })
        }
    })
    builder.usePlugin(TablePlugin.create(context))
    // The caller's block runs after the built-in plugins are registered, so it can add more
    // plugins on top of them.
    if (config != null) {
        builder.config()
    }
    return builder.build()
}

fun Node.hasMarkdownNode(): Boolean {
    val nodes = listOf<Class<*>>(
        Document::class.java, ThematicBreak::class.java, Paragraph::class.java,
        HardLineBreak::class.java, SoftLineBreak::class.java, Text::class.java
    )
    var hasMarkdown = false
    // Returning true only for the plain types lets the walk enter Document and Paragraph, while
    // any other node sets the flag and is not descended into. Plain text parses to Document,
    // Paragraph and Text and yields false, but bold text adds a non-plain node and yields true.
    visit { node ->
        val firstOrNull = nodes.firstOrNull { it.isInstance(node) }
        if (firstOrNull == null) {
            hasMarkdown = true
        }
        firstOrNull != null
    }
    return hasMarkdown
}

fun Node.visit(visit: (Node) -> Boolean) {
    val o = Proxy.newProxyInstance(
        Visitor::class.java.classLoader, arrayOf<Class<*>>(Visitor::class.java),
        object : InvocationHandler {
            // Each Visitor overload arrives here with the node as its only argument. Children are
            // walked only when the callback returns true and the node is a Block, so children of
            // inline nodes are never reached.
            override fun invoke(o: Any?, method: Method, os: Array<Any>): Any? {
                val node = os[0] as Node
                if (visit(node)) {
                    return if (node is Block) {
                        visitChildren(o as Visitor, node)
                        null
                    } else {
                        null
                    }
                }
                return null
            }
        }) as Visitor
    this.accept(o)
}

private fun visitChildren(visitor: Visitor, node: Node) {
    var next: Node? = node.firstChild
    while (next != null) {
        // The sibling is read before accept so the loop still advances even if the node is
        // unlinked during the visit.
        val nextChild = next.next
        next.accept(visitor)
        next = nextChild
    }
}
